package com.torrovo.nxj.bpm.engine.scheduling.quartz;

import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.scheduling.basic.ExpressionFormatException;
import com.torrovo.nxj.bpm.engine.scheduling.basic.ScheduleExpression;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronTrigger;

/**
 * Abstracts computation of quartz trigger properties based on similarly 
 * named TimerSpec configuration properties.
 **/
public class TriggerSettings {
  
  // Start/end time information
  public static final int INVALID         = 0;
  public static final int START_DATE      = 1;
  public static final int START_EXPRESSION = 2;
  public static final int END_DATE         = 1;
  public static final int END_EXPRESSION   = 2;
  public static final int REPEAT_COUNT     = 3;
  
  
  protected Date startTime = null ;
  protected Date endDate = null ;
  protected int repeatCount = 0 ;
  protected long repeatInterval = -1L ;
  protected boolean isCronExpression = false ;
  protected String cronExpression = "" ;
  protected String calendar = "";
  
  protected int startType = INVALID;
  protected int endType = INVALID;

  
  /**
   * Public constructor to be used by Factory
   **/
  public TriggerSettings(TimerSpec spec, Date fromTime)
    throws ExpressionFormatException
  {
    // First check to see if the expression specified is a valid Cron expression
    setExpressionType(spec);

    if (!isCronExpression()) {
      // The start time is computed from the schedule expression relative
      // to the given starting time.
      startTime = computeStartTime(spec, fromTime);
    }

    // Now set the end date for the trigger. If Cron is not used, the end
    // date may be null and that's OK.
    endDate = computeEndTime(spec, fromTime);

    // Finally determine if the expression specifies a repeat interval
    // If there is no specification for the repeat interval then record
    // a -1 value.
    if (spec.getRepeatExpression() != null &&
        spec.getRepeatExpression().trim().length() > 0)
      repeatInterval = ScheduleExpression.parse(spec.getRepeatExpression());

    // Set the trigger's execution Calendar from the TimerSpec info
    if (spec.getCalendar() != null &&
        spec.getCalendar().trim().length() > 0)
      calendar = spec.getCalendar();
  }
  
  private Date computeStartTime(TimerSpec spec, Date fromTime) 
    throws ExpressionFormatException   {
    // Either we have a schedule expression or a date
    if (spec.getScheduleExpression() != null)
      startType = START_EXPRESSION;
    else
      startType = START_DATE;
    return ScheduleExpression.getDateFromNow(spec.getScheduleExpression(), fromTime);
  }
  
  private Date computeEndTime(TimerSpec spec, Date fromTime) 
  throws ExpressionFormatException
  {
    // The end date can be either a date, or a repeat count, or 
    // an expression or nothing. We take them in sequence until 
    // something is found.
    if (spec.getEndDate() != null) {
      endType = END_DATE;
      return spec.getEndDate();
    }
    
    if (spec.getRepeatCount() > 0){
      endType = REPEAT_COUNT;
      this.repeatCount = spec.getRepeatCount();
    }
    
    if (spec.getEndExpression() != null && spec.getEndExpression().trim().length() > 0){
      endType = END_EXPRESSION;
      return ScheduleExpression.getDateFromNow(spec.getEndExpression(), fromTime);
    }

    return null;
  }
  
  /**
   * Attempts to parse the expression string specified by the Schedule element of the given
   * TimerSpec instance as a Cron expression.
   *
   * If the expression can be parsed as a Cron expression the isCronExpression field of
   * this TriggerSettings instance is set to true, otherwise, it is left false;
  **/
  private void setExpressionType(TimerSpec spec)  throws ExpressionFormatException {
    CronTrigger testTrigger = new CronTrigger();
    try {
      testTrigger.setCronExpression(spec.getScheduleExpression());
      isCronExpression = true;
      cronExpression = spec.getScheduleExpression();
    } catch (ParseException e) {
      // Now we're fairly sure it is NOT a valid Cron expression. Let's
      // try one more time with the basic schedule expression style.
      ScheduleExpression.parse(spec.getScheduleExpression());       
    }
  }
  
  
  public boolean isCronExpression() { return isCronExpression; }
  public int getStartType() { return startType; }
  public int getEndType() { return endType; }
  public Date getStartTime() { return startTime; }
  public int getRepeatCount() { return repeatCount; } 
  public Date getEndDate() { return endDate; }
  public long getRepeatInterval() { return repeatInterval; }
  public String getCronExpression() { return cronExpression; }
  public String getCalendar() { return calendar; }

}
