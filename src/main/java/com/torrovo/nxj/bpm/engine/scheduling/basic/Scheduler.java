package com.torrovo.nxj.bpm.engine.scheduling.basic;

import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A simple scheduler that fires stored events through an AlarmClock.
 */
public class Scheduler
  implements Serializable
{
  private static Log log =
    LogFactory.getLog(Scheduler.class);

   ///////////
  //
  // fields
  //
  protected boolean started = false;
  protected ScheduledEvent pendingEvent;
  protected ScheduledEventAction action;
  protected AlarmClock alarmClock;
  /**
   * Transient, so a deserialized Scheduler has no storage until setStorage is called again;
   * start() rejects that state, but add and remove would fail on it.
   */
  protected transient SchedulerStorage storage = null;

   //////////////
  //
  // construction
  //

  public Scheduler()
  {
    this.action = new ScheduledEventAction();
    this.alarmClock = new AlarmClock();
    this.action.setScheduler(this);
  }

   ///////////////////////
  //
  // lifecycle management
  //

  public void start()
    throws SchedulerException
  {
    if (storage == null)
    {
      throw new SchedulerException("Scheduler storage not initialized");
    }
    started = true;
    // started must be true before this call, because schedule() only clears the alarm while the
    // scheduler is stopped; in the other order the clock would never be set.
    schedule(storage.next());
    log.info("Scheduler started");
  }

  public void stop()
    throws SchedulerException
  {
    // pendingEvent is kept, so next() still reports it after stopping and a later start() arms the
    // clock from storage again.
    alarmClock.unset();
    started = false;
    log.info("Scheduler stopped");
  }

  public boolean isStarted()
  {
    return started;
  }


  /**
   * Indicates if the Scheduler is working.
   */
  public boolean ping()
  {
    return true;
  }

  /**
   * Add a scheduled timer so that the contained event
   * will be received at the specified time.
   * @return uid of added event.
   */
  public String add(long date, TimerSpec e)
    throws SchedulerException
  {
    String id = UniqueId.getId();

    if (log.isDebugEnabled())
    {
      log.debug("Adding event " + id);
    }
    ScheduledEvent se = new ScheduledEvent(id, date, e);

    storage.add(se);

    // Only a strictly earlier time replaces the pending event; an event at the same time as the
    // pending one leaves it in place.
    if (pendingEvent == null || 
        date < pendingEvent.getTime())
    {
      schedule(se);
    }
    // else no need to schedule this event 
    //  since it will fire after
    // the event already scheduled.

    return id;

  }

  public ScheduledEvent next()
    throws SchedulerException
  {
    return pendingEvent;
  }

  /**
   * Remove a scheduled timer. 
   */
  public void remove(String id)
    throws SchedulerException
  {
    if (id == null)
    {
      return;
    }

    if (log.isDebugEnabled())
    {
      log.debug("Removing event " + id);
    }

    storage.remove(id);
    // Only removing the pending event needs a new pick from storage; removing any other leaves the
    // clock as it is.
    if (pendingEvent != null && id.equals(pendingEvent.getId()))
    {
      schedule(storage.next());
    }
  }

  /**
   * Schedule the event using the AlarmClock.
   */
  protected void schedule(ScheduledEvent event)
  {
    // Recorded even when stopped or null, so next() reports the earliest event before start()
    // without any alarm being set.
    pendingEvent = event;

    if (event == null || !started)
    {
      alarmClock.unset();
      return;
    }

    if (log.isDebugEnabled())
    {
      log.debug("Scheduling event " + event.getId());
    }
    action.setEvent(event);
    alarmClock.set(event.getTime(), action);
  }

  /**
   * Specifies the mechanism used to store scheduled events.
   */
  public void setStorage(SchedulerStorage storage)
  {
    this.storage = storage;
  }

  /**
   * Gets the mechanism used to store scheduled events.
   */
  public SchedulerStorage getStorage()
  {
    return storage;
  }

}
