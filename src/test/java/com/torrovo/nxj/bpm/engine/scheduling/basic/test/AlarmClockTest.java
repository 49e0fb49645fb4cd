package com.torrovo.nxj.bpm.engine.scheduling.basic.test;

import com.torrovo.nxj.bpm.engine.scheduling.basic.AlarmClock;
import com.torrovo.nxj.bpm.engine.scheduling.basic.AlarmClockAction;

import junit.framework.Assert;
import junit.framework.TestCase;

public class AlarmClockTest
  extends TestCase
{
   // test data
  protected AlarmClock alarmClock;
  protected TimeRecorder recorder;

  public AlarmClockTest(String funcTestCaseName)
  {
    super(funcTestCaseName);
  }

  // Setup code for a test...
  public void setUp()
  {
    alarmClock = new AlarmClock();
    recorder = new TimeRecorder();
  }

  /**
   * Test that the AlarmClock stays dormant a few seconds
   */
  public void testGoesToSleep()
  {
    // Five seconds ahead, so the action cannot have run by the time of the check.
    long wakeTime = System.currentTimeMillis() + 5000;
    alarmClock.set(wakeTime, recorder);
    Assert.assertTrue("Action executed immediately", !recorder.isDone());
    // Unset so the pending alarm cannot fire after the test ends.
    alarmClock.unset();
  }

  /**
   * Test that the AlarmClock activates at the correct time
   */
  public void testWakesUp()
  {
    // Created ACQUIRED rather than RELEASED; otherwise the acquire below would return at once,
    // before the clock ran.
    Semaphore semaphore = new Semaphore(Semaphore.ACQUIRED);
    recorder.setSemaphore(semaphore);

    long wakeTime = System.currentTimeMillis() + 1000;
    alarmClock.set(wakeTime, recorder);

    // block the test until the clock executes
    semaphore.acquire();

    alarmClock.unset();
    Assert.assertTrue("Action did not execute", recorder.isDone());

    // testing that the time is within reasonable tolerance
    long delta = recorder.getTime() - wakeTime;
    // The action must run no earlier than wakeTime and less than 50 ms after it, measured by the
    // recorder's time.
    long tolerance = 50;
    Assert.assertTrue("Action executed " + delta + 
            " milliseconds early", delta >= 0);
    Assert.assertTrue("Action executed " + delta + 
            " milliseconds late", delta < tolerance);
  }

  /**
   * Test that unsetting the AlarmClock stops the clock from running
   */
  public void testUnset()
  {
    long wakeTime = System.currentTimeMillis() + 5000;
    alarmClock.set(wakeTime, recorder);
    Assert.assertTrue("AlarmClock is not set", alarmClock.isSet());

    alarmClock.unset();
    Assert.assertTrue("AlarmClock is still set", !alarmClock.isSet());
  }

  /**
   * Test that set() returns when the action is over before set() waits
   * for the start signal
   */
  public void testSetReturnsAfterAQuickAction() throws InterruptedException
  {
    // Delays waitForStart by 200 ms, so an action due now is over before set() starts waiting;
    // set() must still return.
    final AlarmClock slowCaller = new AlarmClock()
    {
      protected void waitForStart()
      {
        try
        {
          Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
        }
        super.waitForStart();
      }
    };
    Thread setter = new Thread()
    {
      public void run()
      {
        slowCaller.set(System.currentTimeMillis(), recorder);
      }
    };
    // Daemon, so a set() that never returns cannot keep the JVM alive; join gives up after 2 s.
    setter.setDaemon(true);
    setter.start();
    setter.join(2000);
    Assert.assertTrue("set() never returned", !setter.isAlive());
  }

  /**
   * Test that an action that throws leaves the AlarmClock unset
   */
  public void testFailedActionUnsets() throws InterruptedException
  {
    // A throwing action due now must leave the clock unset within the 500 ms sleep.
    alarmClock.set(System.currentTimeMillis(), new AlarmClockAction()
    {
      public void run()
      {
        throw new IllegalStateException("action failed");
      }
    });
    Thread.sleep(500);
    Assert.assertTrue("AlarmClock is still set", !alarmClock.isSet());
    alarmClock.unset();
  }
}
