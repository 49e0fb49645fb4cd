/*
 * Supplies the engine's scheduling contract with this package's own thread manager and request
 * handler implementations.
 */
package com.torrovo.nxj.bpm.engine.scheduling.quartz;

import com.torrovo.nxj.bpm.engine.scheduling.SchedulingModule;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestHandler;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingThreadManager;

public class QuartzSchedulingModule implements SchedulingModule {

	/**
	 * Each call builds a new instance; nothing is cached or shared between callers.
	 */
	public SchedulingThreadManager createThreadManager() {		
		return new ThreadManager();
	}

	public SchedulingRequestHandler createRequestHandler() {
		return new RequestHandler();
	}

}
