package com.torrovo.nxj.bpm.engine.scheduling.quartz;

import org.quartz.Calendar;

/**
 * Wraps org.quartz.impl.calendar.WeeklyCalendar providing server side quartz scheduler 
 * calendaring needed for scheduling of timer triggers.  It should be noted that an instance
 * of this class needs to be set in the quartz runtime calendaring so it is 
 * referenced by name by a quartz trigger at execution.
 * 
 **/
public class WeeklyCalendar extends QuartzCalendarProxy {
  /**
   * Every Quartz Calendar call below is forwarded to this wrapped calendar.
   */
  protected org.quartz.impl.calendar.WeeklyCalendar cal = null;
  /**
   * Name the calendar is registered under; triggers refer to it by this name.
   */
  protected String name = "";
  /**
   * Defaults to false; read back through getReplaceExistingCalendar.
   */
  protected boolean replace = false ;

  public WeeklyCalendar(String name, Calendar baseCalendar) {
    this.name = name ;
    // The base calendar's exclusions also apply, so a time is included only if both calendars
    // allow it.
    cal = new org.quartz.impl.calendar.WeeklyCalendar(baseCalendar);
  }

  public WeeklyCalendar(String name) {
    cal = new org.quartz.impl.calendar.WeeklyCalendar();
    this.name = name ;
  }
  
  public String getCalendarName() { return name; }
  public void setReplaceExistingCalendar(boolean replace) { this.replace = replace; }
  
  //*** utility and framework API methods ***
  public boolean getReplaceExistingCalendar() { return replace; }
  
  //*** forwarding public Quartz Calendar API methods ***
  public void setBaseCalendar(Calendar baseCalendar) { cal.setBaseCalendar(baseCalendar); }
  public Calendar getBaseCalendar() { return cal.getBaseCalendar(); }
  public boolean isTimeIncluded(long timeStamp) {return cal.isTimeIncluded(timeStamp);}
  public long getNextIncludedTime(long timeStamp) {return cal.getNextIncludedTime(timeStamp);}
  public String getDescription() { return cal.getDescription(); }
  public void setDescription(String description) {cal.setDescription(description);}
  
}
