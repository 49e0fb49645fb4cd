/*
 * Factory contract pairing a scheduling thread manager with a request handler.
 */
package com.torrovo.nxj.bpm.engine.scheduling;

public interface SchedulingModule {
    public SchedulingThreadManager createThreadManager();

    public SchedulingRequestHandler createRequestHandler();
}
