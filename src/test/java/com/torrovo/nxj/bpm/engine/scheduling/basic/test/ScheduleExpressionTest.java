/*
 * Exercises ScheduleExpression.parse, which turns a relative expression into an offset in
 * milliseconds, and TimerParameters, which adds that offset to a given moment. Malformed input
 * (null, empty, a bare plus, a number without a unit) must raise ExpressionFormatException. Valid
 * terms use the units s, m, h, d and w, "now" means zero, and several terms are summed.
 */
package com.torrovo.nxj.bpm.engine.scheduling.basic.test;

import com.torrovo.nxj.bpm.engine.scheduling.basic.ExpressionFormatException;
import com.torrovo.nxj.bpm.engine.scheduling.basic.ScheduleExpression;
import com.torrovo.nxj.bpm.engine.scheduling.basic.ScheduledEvent;
import com.torrovo.nxj.bpm.engine.scheduling.basic.SchedulerStorage;
import com.torrovo.nxj.bpm.engine.scheduling.basic.TimerParameters;
import com.torrovo.nxj.bpm.engine.services.ServiceRequestObj;

import java.util.Date;

import junit.framework.Assert;
import junit.framework.TestCase;

public class ScheduleExpressionTest
  extends TestCase
{
   // test data
  static protected final long SECOND = 1000; // one second in milliseconds
  /**
   * Each unit is built from the one before, so MINUTE is 60000, HOUR 3600000, DAY 86400000 and
   * WEEK 604800000 milliseconds.
   */
  static protected final long MINUTE = SECOND * 60;
  static protected final long HOUR   = MINUTE * 60;
  static protected final long DAY    = HOUR * 24;
  static protected final long WEEK   = DAY * 7;

  protected SchedulerStorage storage;
  protected ScheduledEvent sooner;
  protected ScheduledEvent later;

  public ScheduleExpressionTest(String funcTestCaseName)
  {
    super(funcTestCaseName);
  }

   /////////////
  //
  // tests
  //

  public void testNull()
  {
    // The flag stays false unless parse throws; the assertion below then fails the test when no
    // exception occurred.
    boolean threwException = false;
    try
    {
      ScheduleExpression.parse(null);
    }
    catch (ExpressionFormatException e)
    {
      threwException = true;
    }

    Assert.assertTrue("Didn't throw exception", threwException);
  }

  public void testEmpty()
  {
    boolean threwException = false;
    try
    {
      ScheduleExpression.parse("");
    }
    catch (ExpressionFormatException e)
    {
      threwException = true;
    }

    Assert.assertTrue("Didn't throw exception", threwException);
  }

  public void testJustPlus()
  {
    boolean threwException = false;
    try
    {
      // A sign with no number or unit after it is rejected.
      ScheduleExpression.parse("+");
    }
    catch (ExpressionFormatException e)
    {
      threwException = true;
    }

    Assert.assertTrue("Didn't throw exception", threwException);
  }

  public void testNoUnits()
  {
    boolean threwException = false;
    try
    {
      // A number alone is rejected; every term needs a unit letter.
      ScheduleExpression.parse("+1");
    }
    catch (ExpressionFormatException e)
    {
      threwException = true;
    }

    Assert.assertTrue("Didn't throw exception", threwException);
  }

  public void testNow()
  {
    try
    {
      // "now" is a zero offset, not the current clock time.
      long t = ScheduleExpression.parse("now");
      long expected = 0;

      Assert.assertTrue("Expected " + expected + ", got " + t, t == expected);
    }
    catch (ExpressionFormatException e)
    {
      Assert.fail(e.getMessage());
    }
  }

  public void test1s()
  {
    try
    {
      long t = ScheduleExpression.parse("+1s");
      long expected = SECOND;

      Assert.assertTrue("Expected " + expected + ", got " + t, t == expected);
    }
    catch (ExpressionFormatException e)
    {
      Assert.fail(e.getMessage());
    }
  }

  public void test1m()
  {
    try
    {
      long t = ScheduleExpression.parse("+1m");
      long expected = MINUTE;

      Assert.assertTrue("Expected " + expected + ", got " + t, t == expected);
    }
    catch (ExpressionFormatException e)
    {
      Assert.fail(e.getMessage());
    }
  }

  public void test1h()
  {
    try
    {
      long t = ScheduleExpression.parse("+1h");
      long expected = HOUR;

      Assert.assertTrue("Expected " + expected + ", got " + t, t == expected);
    }
    catch (ExpressionFormatException e)
    {
      Assert.fail(e.getMessage());
    }
  }

  public void test1d()
  {
    try
    {
      long t = ScheduleExpression.parse("+1d");
      long expected = DAY;

      Assert.assertTrue("Expected " + expected + ", got " + t, t == expected);
    }
    catch (ExpressionFormatException e)
    {
      Assert.fail(e.getMessage());
    }
  }

  public void test1w()
  {
    try
    {
      // The largest unit covered: one week must equal 604800000 milliseconds.
      long t = ScheduleExpression.parse("+1w");
      long expected = WEEK;

      Assert.assertTrue("Expected " + expected + ", got " + t, t == expected);
    }
    catch (ExpressionFormatException e)
    {
      Assert.fail(e.getMessage());
    }
  }
  
  public void test1s1m1h1d()
  {
    try
    {
      // Terms add up: 1000 + 60000 + 3600000 + 86400000 gives 90061000 milliseconds.
      long t = ScheduleExpression.parse("+1s+1m+1h+1d");
      long expected = SECOND+MINUTE+HOUR+DAY;

      Assert.assertTrue("Expected " + expected + ", got " + t, t == expected);
    }
    catch (ExpressionFormatException e)
    {
      Assert.fail(e.getMessage());
    }
  }

  public void testRequestWithExpression()
  {
    // Only scheduleExpression is set, so TimerParameters sees no fixed date and takes the relative
    // path of buildDate.
    ServiceRequestObj request = new ServiceRequestObj("timer_add", "");
    request.setParameter("scheduleExpression", "+1m");
    Date now = new Date();
    TimerParameters params = new TimerParameters(request, now);

    // The same now is passed in and reused here, so the expected date is exact: now plus 60000
    // milliseconds, with no clock drift.
    Assert.assertEquals(now.getTime() + MINUTE, params.getDate().getTime());
  }
}
