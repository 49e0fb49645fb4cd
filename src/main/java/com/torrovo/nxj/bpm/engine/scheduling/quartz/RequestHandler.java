package com.torrovo.nxj.bpm.engine.scheduling.quartz;

import com.torrovo.nxj.bpm.engine.BPMProperties;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestException;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestHandler;
import com.torrovo.nxj.bpm.engine.services.ServiceRequestObj;
import com.torrovo.nxj.bpm.engine.services.ServiceResponseObj;
import com.torrovo.nxj.bpm.i18n.EngineMsg;

import java.util.Date;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Calendar;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/** Processes all requests sent to the Timer Service Module, and is the
 * primary interface to the scheduler.
 */
class RequestHandler implements SchedulingRequestHandler {
		
    private static Log log = LogFactory.getLog(RequestHandler.class);
	
	/** Name of property file located by BPM util method getProperties
	*/
	public static final String SCHEDULER_PROPERTIES = "quartz.properties";

	
	/** The scheduler used to execute timed tasks.
	*/
	private Scheduler quartzScheduler;
	
	public RequestHandler() {
	}

	/** Initializes the module and gets a reference to the scheduler.
	 @param jobPrefix Not used by this implementation.
		@throws SchedulingRequestException catches scheduling exception and re-throw as this type.
	*/
	public void init(String jobPrefix) throws SchedulingRequestException {
		if (log.isDebugEnabled()) {
				log.debug("Intitializing Quartz Request Handler...");
		}

		// Quartz settings are read from quartz.properties through BPMProperties.
		Properties qProps = BPMProperties.getProperties(SCHEDULER_PROPERTIES);

		try {
			// The scheduler obtained here is in standby; no trigger fires until start() is called.
			StdSchedulerFactory factory = new StdSchedulerFactory(qProps);
			quartzScheduler = factory.getScheduler();
		} catch (SchedulerException se) {
			log.error("Error getting reference to the quartz scheduler",se);
			// Only the message of the Quartz exception is passed on; the exception itself is
			// logged on the line above.
			throw new SchedulingRequestException(se.getMessage());
		}
		
	}
	
	/** Performs a controlled shutdown of resources by invoking
	 * underlying Quartz scheduler shutdown method. 
	*/
	public void dispose() {
		if (quartzScheduler == null) {
			return;
		}
		
		try {
			// false means shutdown does not wait for running jobs to finish.
			quartzScheduler.shutdown(false);
			// The reference is cleared only after a successful shutdown, so after a failure the
			// scheduler is still referenced and dispose can be called again.
			quartzScheduler = null;
		} catch (SchedulerException e) {
			String errTxt = EngineMsg.getMessage("error_shutdownScheduler_txt");
			log.error(errTxt,e);
		}
	}
	
	/** Starts the underlying job scheduler.
		@param request
        @return ServiceResponseObj 200 - okay (scheduler started)
					502 - operation not done (scheduler hasn't been created or failed to start)
	*/	
	public ServiceResponseObj start(ServiceRequestObj request) {
		if (log.isDebugEnabled()) {
				log.debug("Starting Quartz scheduler...");
		}
		
		// A null scheduler means init() never succeeded.
		if (quartzScheduler==null) {
			// not initialized, can't start
			return new ServiceResponseObj(502);
		}
		
		try {
			quartzScheduler.start();
		} catch (SchedulerException e) {
			log.error("Error starting quartz scheduler", e);
			return new ServiceResponseObj(502);
		}
		
		return new ServiceResponseObj(200);
	}

	/** Pauses the Quartz implementation of the scheduler. This pauses the underlying
	 * scheduler that the framework uses.
		@param request
        @return ServiceResponseObj with
		200 if paused,
		500 if unable to pause the scheduler,
		502 if the scheduler hasn't been created
            @see org.quartz.Scheduler#pause()			
	*/	
	public ServiceResponseObj pause(ServiceRequestObj request) {
		if (log.isDebugEnabled()) {
				log.debug("Pausing scheduler...");
		}
		
		if (quartzScheduler==null) {
			// not initialized, can't start
			return new ServiceResponseObj(502);
		}
		
		// try pause
		try {
			// This pauses the triggers, not the scheduler thread; resume() undoes it with
			// resumeAll().
			quartzScheduler.pause();
		} catch (SchedulerException e) {
			String errTxt = EngineMsg.getMessage("error_pauseScheduler_txt");
			log.error(errTxt,e);
			return new ServiceResponseObj(500);
		}
		return new ServiceResponseObj(200);
	}
	
	/** Resumes the framework's underlying scheduler that has been paused.
		@param request
		@return ServiceResponseObj with 
		200	if started/resumed successfully.
		500 if unable to resume the scheduler
		502 if the scheduler hasn't been created
		@see org.quartz.Scheduler#resumeAll()			
	*/	
	public ServiceResponseObj resume(ServiceRequestObj request) {
		if (log.isDebugEnabled()) {
				log.debug("Resuming scheduler...");
		}

		if (quartzScheduler==null) {
			// not initialized, can't start
			return new ServiceResponseObj(502);
		}

		try {
			quartzScheduler.resumeAll();
		} catch (SchedulerException e) {
			String errTxt = EngineMsg.getMessage("error_resumeScheduler_txt");
			log.error(errTxt,e);
			return new ServiceResponseObj(500);
		}
		return new ServiceResponseObj(200);
	}

	/** Determines if the framework's underlying scheduler has been created.
		@param request
		@return ServiceResponseObj with 
		200 if the scheduler exists
		502 if not
	*/
	public ServiceResponseObj isStarted(ServiceRequestObj aRequest) {
		if (log.isDebugEnabled()) {
				log.debug("Checking if scheduler isStarted...");
		}

		// This reports only that init() succeeded, not that start() was called.
		if (quartzScheduler==null) {
			// not initialized
			return new ServiceResponseObj(502);
		}
		return new ServiceResponseObj(200);
	}
	
	/** Adds a timer (trigger) to the underlying scheduler for the 
	 * <code>TimerSpec</code> passed as the "timerSpec" request parameter.
		@param request
	 @return ServiceResponseObj with
		200 and the trigger name as the "timerId" return value if scheduled,
		404 if the timerSpec is missing or its expression can't be parsed,
		500 if scheduling the job failed
	 	 	@see org.quartz.Scheduler#scheduleJob(org.quartz.JobDetail, org.quartz.Trigger)
	*/
	
	public ServiceResponseObj addTimer(ServiceRequestObj aRequest) {
		
		// Get the timer parameters
		TimerSpec timer = (TimerSpec )aRequest.getParameter("timerSpec", TimerSpec.class);
	
		if (log.isDebugEnabled()) {
			log.debug("Add Timer request = " + aRequest.toString());
		}

		if (timer==null) {
			return new ServiceResponseObj(404, "timerSpec missing from request");
		}

		ServiceResponseObj response;
		org.quartz.JobDetail aJob;
		org.quartz.Trigger aTrigger;
		// The request time is passed to the trigger as its reference point for computing the first
		// firing.
		Date now = new Date();

		try {
			// The trigger is built first, so an unparsable expression returns 404 before any job
			// detail is created.
			aTrigger = TriggerFactory.createTrigger(timer, now);
		} catch (com.torrovo.nxj.bpm.engine.scheduling.basic.ExpressionFormatException efe) {
			log.error(EngineMsg.getMessage("error_parse_txt"), efe);
			return new ServiceResponseObj(404, "Unable to parse Expression", efe);		
		}

		// Each call gets a new unique job name, so adding the same TimerSpec twice schedules two
		// independent jobs.
		aJob = JobFactory.createJobDetail(timer);

		try {
			quartzScheduler.scheduleJob(aJob, aTrigger);
		} catch(SchedulerException e) {
			log.error(EngineMsg.getMessage("error_scheduleJob_txt"),e);
			return new ServiceResponseObj(500);
		}
	
		if (log.isDebugEnabled()) {
			log.debug("Job id: "+ aJob.getFullName() 
					  + " scheduled with Trigger: " + aTrigger.getFullName()
					  + " Details: "+ timer.toString());
		}
		
		response = new ServiceResponseObj(200);
		
		// return the trigger name as the timer id
		response.setReturnValue("timerId", aTrigger.getName());
		
		return response;	
	}

	/** Removes a previously scheduler timer using the timer/trigger ID
		@param request
        @return ServiceResponseObj with
		200 if removed,
		404 if the timerId request parameter is missing or empty,
		500 if the unschedule job operation failed
	*/	
	public ServiceResponseObj removeTimer(ServiceRequestObj aRequest) {
		if (log.isDebugEnabled()) {
				log.debug("Remove Timer request = " + aRequest.toString());
		}

		// Retrieve the timer id
		String id = (String)aRequest.getParameter("timerId", String.class);

		if (id==null) {
			return new ServiceResponseObj(404, "timerId missing from request");
		}
		if (id.length() == 0) {
			return new ServiceResponseObj(404, "empty timerId in request");
		}

		try {
			// The boolean result of unscheduleJob is not checked, so an id that matches no trigger
			// also yields 200.
			quartzScheduler.unscheduleJob(id, TriggerFactory.TRIGGER_GROUP);
		} catch (SchedulerException e) {
			log.error(EngineMsg.getMessage("error_removeTimer_txt"),e);
			return new ServiceResponseObj(500);
		}
		
		return new ServiceResponseObj(200);
	}	

	/** Removes all timers previously scheduled for the underlying scheduler.
		@param request
        @return ServiceResponseObj with
		200 if all timers were removed,
		500 if an unschedule job operation failed
	*/
	public ServiceResponseObj removeAllTimers(ServiceRequestObj request) {
		log.info("Removing all timers...");

		try {
			
			// Only triggers in TriggerFactory.TRIGGER_GROUP are removed. If a removal fails
			// partway, the earlier ones stay removed and the response is 500.
			String[] trigNames = quartzScheduler.getTriggerNames(TriggerFactory.TRIGGER_GROUP);
			for (int i = 0; i < trigNames.length ; i++) {
				String tName = trigNames[i];
				quartzScheduler.unscheduleJob(tName, TriggerFactory.TRIGGER_GROUP);
			}
			
		} catch (SchedulerException e) {
			log.error(EngineMsg.getMessage("error_unscheduelAllTriggers_txt"),e);
			return new ServiceResponseObj(500);
		}

		return new ServiceResponseObj(200);
	}
	
	/** Pausing a single timer is not supported by this scheduling module.
	 * Use removal calls.
		@param request
        @return ServiceResponseObj with 501
	*/
	
	public ServiceResponseObj pauseTimer(ServiceRequestObj aRequest) {
		return new ServiceResponseObj(501);
	}


	/** Resuming a single timer is not supported by this scheduling module.
	 * Use removal calls.
		@param request
        @return ServiceResponseObj with 501
	*/
	
	public ServiceResponseObj resumeTimer(ServiceRequestObj aRequest) {
		return new ServiceResponseObj(501);
	}

	
	/** Heartbeat to ensure the quartzScheduler module is alive and correctly setup.
	 		@param request
	        @return ServiceResponseObj with
			200 if the scheduler is available,
			502 if the scheduler hasn't been created,
			420 if the scheduler can't be queried
	*/
	public ServiceResponseObj ping(ServiceRequestObj aRequest) { 
		if (log.isDebugEnabled()) {
				log.debug("Scheduler ping...pong");
		}

		if (log.isDebugEnabled()) {
			log.debug("RequestHandler classloader is: " + getClass().getClassLoader()); 	
		}

		if (quartzScheduler==null) {
			// not initialized, can't ping
			return new ServiceResponseObj(502);
		} 
		
		// Try to see if an exception gets thrown.
		try {
			// The paused state is not used; the call only checks that the scheduler can still be
			// queried.
			quartzScheduler.isPaused();
		} catch (SchedulerException e) {
			return new ServiceResponseObj(420);
		}
		return new ServiceResponseObj(200);		
	}	
	
	/** This method adds a calendar to the scheduler that can be used for calculating timer/trigger
		expiration conditions. 
				@param request
        	@return ServiceResponseObj did the operation work okay?
	*/
	public ServiceResponseObj addCalendar(ServiceRequestObj aRequest) {
		QuartzCalendarProxy calendar = (QuartzCalendarProxy)aRequest.getParameter("calendar",QuartzCalendarProxy.class);
		String calName = calendar.getCalendarName();
		boolean replace = calendar.getReplaceExistingCalendar();
		
		try {
			// The same flag is passed for both replace and update-triggers, so replacing an
			// existing calendar also updates the triggers that use it.
			quartzScheduler.addCalendar(calName,calendar,replace,replace);
		} catch (SchedulerException e) {
			log.error(EngineMsg.getMessage("error_addCalendar_txt"),e);
			return new ServiceResponseObj(500);
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Added calendar: " + calName + " as class " + calendar.getClass().getName());
		}
		
		return new ServiceResponseObj(200);
	}

	/** This method retrieves a calendar from the scheduler that can be used for calculating timer/trigger
		expiration conditions. 
				@param request
        @return ServiceResponseObj calendar retreived
			The calendar is return as the return value of the calendar parameter. If the calendar
			is not found with the name, the response object is returned with the code of 420. If an error
			occurs a code of 500 is returned.

	*/	
	public ServiceResponseObj getCalendar(ServiceRequestObj aRequest) {
		 String calendarName = (String)aRequest.getParameter("name", String.class);
		 try {
		 	Calendar cal = quartzScheduler.getCalendar(calendarName);
		 	ServiceResponseObj response = new ServiceResponseObj();
		 	// A calendar that is not found is reported as 420, not 404.
		 	if (cal==null) {
		 		response.setCodeNumber(420);
		 	} else {
		 		response.setCodeNumber(200);
		 		response.setReturnValue("calendar",cal);
			}
			return response;
		 } catch (SchedulerException e) {
		 	log.error(EngineMsg.getMessage("error_getCalendar_fmt",new Object[]{calendarName}),e);
		 	return new ServiceResponseObj(500);
		 }
		 
	}
	/** This method removes a calendar from the scheduler that can be used for calculating timer/trigger
		expiration conditions. 
		@param request
        @return ServiceResponseObj indicates if remove operation worked or not.
	*/	
	public ServiceResponseObj removeCalendar(ServiceRequestObj aRequest) {
		QuartzCalendarProxy calendar = (QuartzCalendarProxy)aRequest.getParameter("calendar",QuartzCalendarProxy.class);
		String calName = calendar.getCalendarName();
		try {
			quartzScheduler.deleteCalendar(calName);
		} catch (SchedulerException e) {
			log.error(EngineMsg.getMessage("error_remove_Calendar_fmt", new Object[]{calName}), e);
			return new ServiceResponseObj(500);
		}

		return new ServiceResponseObj(200);	
	}

				
}
