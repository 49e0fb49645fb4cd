package com.torrovo.nxj.bpm.engine.scheduling.quartz;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import java.util.HashMap;
import java.util.Map;

/** Converts a <code>TimerSpec</code> to a <code>JobDetail</code>. 
 * The JobDetail is the instantiated representation of the job that Quartz will fire at a
 * specific instance in time.
 * 
 * <p>The generated JobDetail will map to the BPMJob class. The BPM job class will handle
 * event notification receipt and hand the notification off to the queue processor.
 * 
 @see com.torrovo.nxj.bpm.engine.scheduling.quartz.BPMJob
*/


class JobFactory {
	
	/**
	 * The prefix keeps the engine's own keys apart from event attribute keys sharing the same map,
	 * e.g. "eventProp:eventName".
	 */
	public static final String EVENT_PROP_PRFX = "eventProp:";
	/** Static key name used with the prefix to store/retrieve the scope node UID in the internal property map.
 	*/

	private static final String SCOPE_NODE = "scopeNodeId";
	
	private static final String EVENT_SOURCE = "eventSource";
	
	private static final String EVENT_NAME = "eventName";

	/** Creates a JobDetail based on the passed in Timer specification.
	 @return JobDetail The instantiated detail that describes a job for
			the timer specification.
	*/

	public static org.quartz.JobDetail createJobDetail(TimerSpec aTimer) {
		String jobName = com.torrovo.nxj.bpm.util.UniqueId.getId();
		org.quartz.JobDetail jD = new org.quartz.JobDetail(jobName, BPMJob.JOB_GROUP, BPMJob.class);

		// Only flat properties are stored, never the event object under BPMJob.EVENT_KEY, so
		// BPMJob always rebuilds the event through eventFromMap.
		jD.getJobDataMap().putAll(toMap(aTimer.getEvent()));
		
		// A non-volatile job is kept across scheduler restarts when the job store is persistent.
		jD.setVolatility(false);
		
		// Asks Quartz to re-run the job if the scheduler stopped while the job was executing.
		jD.setRequestsRecovery(true);
		return jD;
	}
		
	/** Maps the BPM Event attributes to the properties for insertion into the JobDetail
	 *
	*/
	public static Map toMap(BPMEvent event) {
		
		HashMap props = new HashMap();
		
		props.put(EVENT_PROP_PRFX + EVENT_NAME, event.getEventName());

		props.put(EVENT_PROP_PRFX + EVENT_SOURCE, event.getEventSource());

		BPMObjectId scopeId = event.getScopeNodeId();
		
		props.put(EVENT_PROP_PRFX + SCOPE_NODE, scopeId.getId());
		
		// Attributes are added last, so an attribute whose key equals a prefixed key overwrites
		// that engine value.
		props.putAll(event.getEventAttributes());	
			
		return props;
	}
	
	/** This method converts a job property map into a BPMEvent notification object.
		@param eventProps the property map from Quartz for BPM jobs (timer jobs).
	*/	
		
	public static BPMEvent eventFromMap(Map eventProps) {
		
		// get data to rebuild the event
		String eventName = (String)eventProps.remove(EVENT_PROP_PRFX + EVENT_NAME);
		// Each read uses remove(), so the map passed to BPMEvent holds only the attributes; the
		// caller's map is changed as well.
		String eventSource = (String)eventProps.remove(EVENT_PROP_PRFX + EVENT_SOURCE);
		String scopeNodeId = (String)eventProps.remove(EVENT_PROP_PRFX + SCOPE_NODE);

		// we want the BPMObjectId to be valid, don't care if it exists		
		BPMObjectId scopeId = new BPMObjectId(scopeNodeId);

		// create the event
		BPMEvent notify = new BPMEvent(eventName, eventSource, eventProps, scopeId);
		
		return notify;
	}
	
}
