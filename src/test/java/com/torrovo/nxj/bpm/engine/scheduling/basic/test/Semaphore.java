package com.torrovo.nxj.bpm.engine.scheduling.basic.test;

/*
 * A simple semaphore implementation.
 * <p>
 * This implementation is not performant since it synchronizes
 * on every modification operation; however, for the intended
 * application (test cases), this characteristic is not important.
 */
public class Semaphore
{
  /**
   * Two states, not a count: releasing twice leaves one permit, and acquire always ends with
   * ACQUIRED.
   */
  public static final int RELEASED = 1;
  public static final int ACQUIRED = 2;

   // synchronize to this object
  protected Object syncObj = new Object();

   // semaphore current state
  protected int state;

  /**
   * Create a semaphore in a released state
   */
  public Semaphore()
  {
    this.state = RELEASED;
  }

  /**
   * Create a semaphore in the specified state
   * @param state  the starting state of the semaphore
   */
  public Semaphore(int state)
  {
    this.state = state;
  }

  /**
   * Attempts to acquire the lock. If it is already aquired, the call
   * will block until it has been released.
   */
  public void acquire()
  {
    boolean interrupted = false;
    synchronized (syncObj)
    {
      // Rechecked after each wake because notifyAll wakes every waiter and only one may take the
      // lock.
      while (state == ACQUIRED)
      {
        try
        {
          syncObj.wait();
        }
        catch (InterruptedException e)
        {
          // An interrupt does not abandon the wait. It is remembered and restored once the lock is
          // held, so acquire never returns without it.
          interrupted = true;
        }
      }
      state = ACQUIRED;
    }

    if (interrupted)
    {
      // signal the thread that it should
      // stop what its doing, because this
      // semaphore was interrupted
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Releases the lock and wakes up the threads waiting in the acquire method.
   */
  public void release()
  {
    synchronized (syncObj)
    {
      state = RELEASED;
      // notifyAll, since several threads may be blocked in acquire.
      syncObj.notifyAll();
    }
  }
}
