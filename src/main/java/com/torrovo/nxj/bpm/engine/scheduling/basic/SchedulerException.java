package com.torrovo.nxj.bpm.engine.scheduling.basic;

import java.io.Serializable;

/**
 * Exception raised when Scheduler has a problem.
 */
public class SchedulerException
  extends java.lang.Exception
  implements Serializable
{
  /** The root cause of this exception. */
  protected Throwable rootCause;

  /**
   * Constructs a <code>SchedulerException</code> without a detail message.
   */
  public SchedulerException()
  {
    super();
  }

  /**
   * Constructs a <code>SchedulerException</code> with a detail message.
   * @param msg the message which indicates the reason for the exception.
   */
  public SchedulerException(String msg)
  {
    super(msg);
  }

  /**
   * Constructs a <code>SchedulerException</code> with a detail message
   * and a root cause exception.
   * @param msg the message which indicates the reason for the exception.
   * @param t root cause for the scheduling exception.
   */
  public SchedulerException(String msg, Throwable t)
  {
    super(msg);
    rootCause = t;
  }

  /**
   * Gets the root cause for this exception.
   */
  public Throwable getRootCause()
  {
    return rootCause;
  }
}
