package com.torrovo.nxj.bpm.engine.scheduling.quartz;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestException;
import com.torrovo.nxj.bpm.engine.scheduling.basic.SchedulerException;
import com.torrovo.nxj.bpm.i18n.EngineMsg;

import org.quartz.Job;

/*
	Logging: Uses commons logging with class name
*/

/** The Quartz job that is run when a timer expires.
 * This is the Quartz Job that is executed when a Trigger is fired for 
 * a scheduled event firing. These jobs have all the information needed to recreate an event 
 * and send the event to the Process Mediation System. 
 * <br>
 * The event is either taken directly from the job data map under {@link #EVENT_KEY}, or
 * rebuilt from the event properties stored in the map by the JobFactory.
*/

public class BPMJob implements Job {
	/** Logger that is class-specific.
	*/
	private static org.apache.commons.logging.Log log = org.apache.commons.logging.LogFactory.getLog(BPMJob.class);
	
	/** The Job group for Quartz Jobs registered by the BPM engine.
	*/
	public static final String JOB_GROUP = "BPM-JOBS";	
	/** Key to the Engine BPMEvent that timer will use.
		If no event is stored under this key, the event is rebuilt from the map.
	*/
	public static final String EVENT_KEY = "engineEvent";
	
	/** This method is called by the Quartz scheduling module to run the event job.
	 * The BPM event notification is recreated from the job data and sent to the 
	 * event queue.
	 * @throws org.quartz.JobExecutionException Thrown when the recreated event has no event name,
	 * or when it could not be sent.
	 * 
	*/
	public void execute(org.quartz.JobExecutionContext jCon) throws org.quartz.JobExecutionException {
		// Quartz passes a new context on each firing; the job name logged and reported below is
		// the unique one assigned by JobFactory.createJobDetail.
		org.quartz.JobDetail job = jCon.getJobDetail();

		if (log.isDebugEnabled()) {
			log.debug("Running job " + job.getName());
		}
		
		// When the event is rebuilt from properties, JobFactory.eventFromMap removes the prefixed
		// keys from this job data map, and whatever entries remain become the event attributes.
		BPMEvent event = recreateEvent(job.getJobDataMap());
		
		// An event with an empty name cannot be dispatched, so the firing fails with a
		// JobExecutionException and nothing is sent.
		if (event.getEventName().equals("")) {
			// problem, invalid event name...
			String errM = EngineMsg.getMessage("error_no_event_found", new Object[]{job.getName()});			
			SchedulingRequestException eE = new SchedulingRequestException(errM);
			throw new org.quartz.JobExecutionException(eE);
		} 
		
		// The engine's SchedulerException (not the Quartz one) is wrapped so that Quartz records
		// the firing as failed.
		try {
			this.sendEventNotification(event);
		} catch (SchedulerException e) {
			
			log.error(EngineMsg.getMessage("error_eventHandling_fmt",
				new Object[]{event, e.getMessage()}),e);
			throw new org.quartz.JobExecutionException(e);
		}	

	}
	
	/** Recreate the event notification object from the passed in map.
	 * The map contains the properties needed to re-create the event.
	 See the JobFactory#toMap(BPMEvent) method.

	 * @return The recreated BPM Event
	*/
	protected BPMEvent recreateEvent(org.quartz.JobDataMap data) {
		BPMEvent event = null;

		// An event object stored under EVENT_KEY takes precedence over the flat event properties.
		if (data.get(EVENT_KEY) != null) {
			event = (BPMEvent)data.get(EVENT_KEY);
		} else {
			event = JobFactory.eventFromMap(data);
		}
		
		return event;
	}
	
	/** Sends the event notification to the BPM Queue module.
		@throws com.torrovo.nxj.bpm.engine.scheduling.basic.SchedulerException Thrown when the event could not be sent.
	*/
	
	protected void sendEventNotification(BPMEvent ev) throws SchedulerException {

		try {
			if (log.isDebugEnabled()) {
				log.debug("sendEventNotification(): BPMEvent = " + ev);
			}
			// A null event sends nothing and returns normally.
			if (ev != null) {
				com.torrovo.nxj.bpm.engine.services.policyExecution.MessageSender msgSender = 
					com.torrovo.nxj.bpm.engine.services.policyExecution.MessageSender.getMessageSender();
				try {
					msgSender.sendEvent(ev);
				} finally {
					// The sender is closed in finally, so it is released even when sendEvent
					// throws.
					msgSender.close();
				}
			}
		} catch (javax.jms.JMSException e) {
			// JMS and naming failures are reported with the same message text and become one
			// exception type for callers.
			String errTxt = EngineMsg.getMessage("error_sendTimerExpiration_txt");
			log.error(errTxt, e);
			throw new SchedulerException(errTxt, e);
		} catch (javax.naming.NamingException jnE) {
			String errTxt = EngineMsg.getMessage("error_sendTimerExpiration_txt");
			log.error(errTxt, jnE);
			throw new SchedulerException(errTxt, jnE);
		}
		
	}		
	
}
