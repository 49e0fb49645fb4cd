/*
 * Contract for holding scheduled events: add one, fetch the next, remove one by id; each call may
 * fail with SchedulerException.
 */
package com.torrovo.nxj.bpm.engine.scheduling.basic;

/**
 * Storage for scheduled BPM events.
 */
public interface SchedulerStorage
{
  public void add(ScheduledEvent event)
    throws SchedulerException;
  public ScheduledEvent next()
    throws SchedulerException;
  public void remove(String id)
    throws SchedulerException;
}
