/*
 * Checks that InMemorySchedulerStorage.next reports the stored event with the earliest time,
 * whatever order the events were added in. Each test fills a fresh storage from two fixed events
 * eight seconds apart, then compares the result of next against the expected event through sameAs.
 */
package com.torrovo.nxj.bpm.engine.scheduling.basic.test;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.scheduling.basic.InMemorySchedulerStorage;
import com.torrovo.nxj.bpm.engine.scheduling.basic.ScheduledEvent;
import com.torrovo.nxj.bpm.engine.scheduling.basic.SchedulerException;
import com.torrovo.nxj.bpm.engine.scheduling.basic.SchedulerStorage;

import junit.framework.Assert;
import junit.framework.TestCase;

public class InMemorySchedulerStorageTest
  extends TestCase
{
   // test data
  protected SchedulerStorage storage;
  protected ScheduledEvent sooner;
  protected ScheduledEvent later;

  public InMemorySchedulerStorageTest(String funcTestCaseName)
  {
    super(funcTestCaseName);
  }

  // Setup code for a test...
  public void setUp()
  {
    // A new storage is built before every test, so no event left from one test can change the
    // result of another.
    storage = new InMemorySchedulerStorage();

    // events that are eight seconds apart
    long now = System.currentTimeMillis();
    // Both times are offsets from a single reading of the clock, so the gap between the events is
    // exactly 8000 milliseconds.
    sooner = new ScheduledEvent("SoonerID", now + 1000, createTimer("SoonerTimer"));
    later = new ScheduledEvent("LaterID", now + 9000, createTimer("LaterTimer"));
  }

  public void testEmpty()
    throws SchedulerException
  {
    // With nothing stored, next is expected to return null rather than throw.
    Assert.assertNull("storage not empty", storage.next());
  }

  public void testOnlySooner()
    throws SchedulerException
  {
    storage.add(sooner);

    ScheduledEvent next = storage.next();
    Assert.assertNotNull("Got null instead of " + sooner.getId(), next);
    Assert.assertTrue("Got " + next.getId() + " instead of " +
        sooner.getId(), sooner.sameAs(next));
  }

  public void testOnlyLater()
    throws SchedulerException
  {
    storage.add(later);

    ScheduledEvent next = storage.next();
    Assert.assertNotNull("Got null instead of " + later.getId(), next);
    Assert.assertTrue("Got " + next.getId() + " instead of " +
        later.getId(), later.sameAs(next));
  }

  /**
   * Add a later event to an empty storage, and then a sooner one.
   */
  public void testAddSooner()
    throws SchedulerException
  {
    storage.add(later);
    // The sooner event arrives second, so storage must reorder by time: 1000 ms after now must win
    // over 9000 ms.
    storage.add(sooner);

    ScheduledEvent next = storage.next();
    Assert.assertNotNull("Got null instead of " + sooner.getId(), next);
    Assert.assertTrue("Got " + next.getId() + " instead of " +
        sooner.getId(), sooner.sameAs(next));
  }

  /**
   * Add a sooner event to an empty storage, and then a later one.
   */
  public void testAddLater()
    throws SchedulerException
  {
    storage.add(sooner);
    storage.add(later);

    // The mirror of testAddSooner; together they show that the result depends on the times alone,
    // not on insertion order.
    ScheduledEvent next = storage.next();
    Assert.assertNotNull("Got null instead of " + sooner.getId(), next);
    Assert.assertTrue("Got " + next.getId() + " instead of " +
        sooner.getId(), sooner.sameAs(next));
  }

   ///////////////////
  //
  // utility
  //
  protected TimerSpec createTimer(String eventName)
  {
    // The timer carries only a named event; the last two BPMEvent arguments are left null because
    // storage ordering never reads them.
    TimerSpec t = new TimerSpec();
    t.setEvent(new BPMEvent(eventName, "unit test", null, null));
    return t;
  }
}
