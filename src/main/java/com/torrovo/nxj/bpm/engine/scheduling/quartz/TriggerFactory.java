package com.torrovo.nxj.bpm.engine.scheduling.quartz;

import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.scheduling.basic.ExpressionFormatException;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * Builds non-volatile Quartz triggers in group BPM_TRIGGERS, each named by a fresh unique id.
 */
class TriggerFactory {
  private static Log log = LogFactory.getLog(TriggerFactory.class);
  public static final String TRIGGER_GROUP = "BPM_TRIGGERS";
  
  /**
   * Factory method for creating the appropriate type of trigger.
   * Determines if a Cron Expression or basic parameter set was used
   * then instantiates and return a properly configured trigger.
   */
  public static Trigger createTrigger(TimerSpec spec, Date fromDate) 
    throws ExpressionFormatException      
  {
    // Create and use quartz trigger
    TriggerSettings settings = new TriggerSettings(spec, fromDate);
    Trigger aTrigger = null; 
    if (settings.isCronExpression())
      aTrigger = createCronTrigger(settings, fromDate);
    else
      aTrigger = createSimpleTrigger(settings, fromDate);
    return aTrigger;
  }
  
  /**
   * Given an instance of TriggerSettings return an initialized 
   * instance of a SimpleTrigger
  **/
  private static SimpleTrigger createSimpleTrigger(TriggerSettings settings, Date fromDate) {
    String id = UniqueId.getId();
    SimpleTrigger trigger = new SimpleTrigger();
    trigger.setDescription("BPM Timer Event");
    
    trigger.setStartTime(settings.getStartTime());
    
    trigger.setGroup(TRIGGER_GROUP);
    // If fire times are missed, fire once right away and keep the remaining repeat count.
    trigger.setMisfireInstruction(SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NOW_WITH_EXISTING_REPEAT_COUNT);
    trigger.setName(id);
    trigger.setVolatility(false);
    
    // With an INVALID end type, neither a repeat count nor an end time is set here.
    if (settings.getEndType() != TriggerSettings.INVALID) { 
      if (settings.getEndType() == TriggerSettings.REPEAT_COUNT)
        //end date is specified in terms of an iteration count
        trigger.setRepeatCount(settings.getRepeatCount());
      else
        //else end date is in terms of a date and time
        trigger.setEndTime(settings.getEndDate());
    }
    // An interval of -1 means none was given, so the interval stays unset.
    if (settings.getRepeatInterval() != -1L) {
      trigger.setRepeatInterval(settings.getRepeatInterval());
      // An end expression or date already bounds the run through the end time, so the count is
      // unlimited. A count is set above only for REPEAT_COUNT, so nothing set there is
      // overwritten.
      if (settings.getEndType() == TriggerSettings.END_EXPRESSION ||
          settings.getEndType() == TriggerSettings.END_DATE)
        trigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
    }
    
    String calendar = settings.getCalendar();
    // Null, empty or whitespace-only names are skipped; only a non-blank name is attached.
    if (calendar != null && calendar.trim().length() > 0)
      trigger.setCalendarName(calendar);
    
    return trigger;
  }

  
  private static CronTrigger createCronTrigger(TriggerSettings settings, Date fromDate)
  {
    String id = UniqueId.getId();
    CronTrigger trigger = new CronTrigger();
    trigger.setGroup(TRIGGER_GROUP);
    trigger.setName(id);
    // Starts at fromDate, while the simple trigger takes its start from the settings.
    trigger.setStartTime(fromDate);
    try {
      trigger.setCronExpression(settings.getCronExpression());
    } catch (ParseException shouldNeverHappen) {
      //expression has already been tested when the TriggerSettings were built
      log.error(shouldNeverHappen); 
    }
    if(settings.getEndDate() != null)
      trigger.setEndTime(settings.getEndDate());
    
    trigger.setVolatility(false);
    
    String calendar = settings.getCalendar();
    if (calendar != null && calendar.trim().length() > 0)
      trigger.setCalendarName(calendar);
    
    return trigger;
  }

}
