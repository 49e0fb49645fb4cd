package com.torrovo.nxj.bpm.engine.scheduling.basic.test;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.scheduling.basic.InMemorySchedulerStorage;
import com.torrovo.nxj.bpm.engine.scheduling.basic.ScheduledEvent;
import com.torrovo.nxj.bpm.engine.scheduling.basic.Scheduler;
import com.torrovo.nxj.bpm.engine.scheduling.basic.SchedulerException;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * TestCase for Scheduler.
 */
public class SchedulerTest
  extends TestCase
{
   // test data
  protected Scheduler scheduler;
  protected ScheduledEvent sooner;
  protected ScheduledEvent later;

  public SchedulerTest(String funcTestCaseName)
  {
    super(funcTestCaseName);
  }

  // Setup code for a test...
  public void setUp()
  {
    // Never started, so schedule() clears the alarm instead of setting it and nothing fires during
    // a test; only the pending event is checked.
    scheduler = new Scheduler();
    scheduler.setStorage(new InMemorySchedulerStorage());

    // events that are eight seconds apart
    long now = System.currentTimeMillis();
    sooner = new ScheduledEvent("SoonerID", now + 1000, createTimer("Sooner"));
    later = new ScheduledEvent("LaterID", now + 9000, createTimer("Later"));
  }

  /**
   * Test that checks next works with no events
   */
  public void testNoEvents()
    throws SchedulerException
  {

    ScheduledEvent event = scheduler.next();
    Assert.assertNull("Scheduler had an event: " + event, event);
  }

  /**
   * Test that the Scheduler keeps one event properly
   */
  public void testOneEvent()
    throws SchedulerException
  {
    // add() makes a fresh id instead of using "SoonerID", so the result is compared with the
    // returned id.
    String id = scheduler.add(sooner.getTime(), sooner.getTimerSpec());

    ScheduledEvent event = scheduler.next();
    Assert.assertEquals("Got different event: " + event.getId(), 
        event.getId(), id);
  }

  /**
   * Test that if a sooner event is added, it is correctly dealt with
   */
  public void testAddSooner()
    throws SchedulerException
  {
    scheduler.add(later.getTime(), later.getTimerSpec());
    // Its earlier time replaces the pending later event.
    String id = scheduler.add(sooner.getTime(), sooner.getTimerSpec());

    ScheduledEvent event = scheduler.next();
    Assert.assertEquals("Got different event: " + event.getId(), 
            event.getId(), id);
  }

  /**
   * Test that if a later event is added, it is correctly dealt with
   */
  public void testAddLater()
    throws SchedulerException
  {
    String id = scheduler.add(sooner.getTime(), sooner.getTimerSpec());
    // A later time leaves the sooner event pending.
    scheduler.add(later.getTime(), later.getTimerSpec());

    ScheduledEvent event = scheduler.next();
    Assert.assertEquals("Got different event: " + event.getId(), 
            event.getId(), id);
  }

  protected TimerSpec createTimer(String eventName)
  {
    TimerSpec t = new TimerSpec();
    t.setEvent(new BPMEvent(eventName, "unit test", null, null));
    return t;
  }

}
