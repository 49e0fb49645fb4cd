package com.torrovo.nxj.bpm.engine.scheduling.quartz;

import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestException;
import com.torrovo.nxj.bpm.engine.services.ServiceRequestObj;
import com.torrovo.nxj.bpm.engine.services.ServiceResponseObj;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Calendar;

/**
The <code>QuartzCalendarProxy</code> class is the interface to the
scheduler for storing and retrieving Quartz <code>org.quartz.Calendar</code> objects
through the timer service. These calendar objects are passed to the scheduler for
storage and re-used when scheduling jobs. 
They control which times <code>Triggers</code> can be fired at.
*/

public abstract class QuartzCalendarProxy implements org.quartz.Calendar, java.io.Serializable {
    private static Log log = LogFactory.getLog(QuartzCalendarProxy.class);
	
	/** This method removes a previously added Calendar from
	 * the scheduler.
	 
	 @throws SchedulingRequestException Thrown if framework sends 
		error info about failure to remove calendar.
	*/	 
	public void removeFromScheduler() throws SchedulingRequestException {
		if (log.isDebugEnabled()) {
			log.debug("Adding calendar with name " + getCalendarName());
		}
		
		ServiceRequestObj request = new ServiceRequestObj("timer_calendar_remove","");
		
		request.setParameter("calendar", this);
		
		ServiceResponseObj response = request.send("TimerService");
		
		if (response.failed()) {
			throw new SchedulingRequestException(response.getMessage());
		}
	}	 
	 
	/** This method adds the calendar to the scheduler. This calendar
		will be available for reuse.
		@throws SchedulingRequestException Thrown if operation failed 
		with confirmation returned from scheduling module.
	*/

	public void addToScheduler() throws SchedulingRequestException {
		if (log.isDebugEnabled()) {
			log.debug("Adding calendar with name " + getCalendarName());
		}
		
		ServiceRequestObj request = new ServiceRequestObj("timer_calendar_add","");
		
		request.setParameter("calendar", this);
		
		ServiceResponseObj response = request.send("TimerService");
		
		if (response.failed()) {
			throw new SchedulingRequestException(response.getMessage());
		}
	}	
	
	/** This method uses the scheduling framework to determine if a calendar
	 * with the name of this calendar has already been added to the scheduler.
	 * @return boolean True if the calendar has already been added to the scheduler.
	 * @throws SchedulingRequestException Thrown if the scheduler sends back an indication
		that the call failed (not if the calendar doesn't exist).
	*/	
	public boolean hasBeenAdded() throws SchedulingRequestException {
		if (log.isDebugEnabled()) {
			log.debug("Checking if calendar " + getCalendarName() + " has been added.");
		}
		
		ServiceRequestObj request = new ServiceRequestObj("timer_get_calendar","");
		request.setParameter("name", getCalendarName());
		ServiceResponseObj response = request.send("TimerService");
		if (response.getCodeNumber() == 420) {
			return false;
		}
		if (response.failed()) {
			throw new SchedulingRequestException("Error checking if calendar has been added");
		}
		
		return true;
	}
	
	/** This method returns the calendar proxy stored in the scheduler under the passed in name.
		@return QuartzCalendarProxy The calendar that matches the passed in name or null if no 
				calendar with that name is found in the Scheduler.
	*/
	
	public static QuartzCalendarProxy getCalendarNamed(String calName)  throws SchedulingRequestException {
		if (log.isDebugEnabled()) {
			log.debug("Getting calendar named " + calName);
		}
		
		ServiceRequestObj request = new ServiceRequestObj("timer_get_calendar","");
		
		request.setParameter("name", calName);
		
		ServiceResponseObj response = request.send("TimerService");
		
		if (response.getCodeNumber() == 420) {
			return null;
		}
		
		if (response.failed()) {
			throw new SchedulingRequestException("Error retrieving calendar");
		}
		
		return (QuartzCalendarProxy)response.getReturnValue("calendar", QuartzCalendarProxy.class);
	}
		 
    /** Get a description for the <code>Calendar</code> instance - typically
     * used to store a meaningful description of the calendar's purpose.
     *
     * @return a description string, or null
     */
    public abstract String getDescription();
    
    /** Set a description for the <code>Calendar</code> instance - typically
     * used to store a meaningful description of the calendar's purpose.
     *
     *@param description
     */
    public abstract void setDescription(String description);

	/** Get the name of the calendar 
	*/
	public abstract String getCalendarName();
	
	/** Whether or not this calendar will replace an existing one
	*/
	public abstract boolean getReplaceExistingCalendar();
    
    /** Determine whether the given time (in milliseconds) is 'included' by the
     * <code>Calendar</code>.
     *
     * @param timeInMillis
     */
    public abstract boolean isTimeIncluded(long timeInMillis);

    /** Determine the next time (in milliseconds) that is 'included' by the
     * <code>Calendar</code> after the given time.
     * 
     * @param timeInMillis
     */
    public abstract long getNextIncludedTime(long timeInMillis);
    
    /** Get the base calendar. Will be <code>null</code> if none.
     * Useful for differencing calendars, for example <code>HolidayCalendar</code>.
     */
    public abstract Calendar getBaseCalendar();
    
    /** Set the base calendar or <code>null</code> if none.
     * Useful for differencing calendars, for example <code>HolidayCalendar</code>.
     */
    public abstract void setBaseCalendar(Calendar baseCalendar);

}
