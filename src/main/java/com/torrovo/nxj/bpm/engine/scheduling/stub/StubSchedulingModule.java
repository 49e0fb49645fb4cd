package com.torrovo.nxj.bpm.engine.scheduling.stub;

import com.torrovo.nxj.bpm.engine.scheduling.SchedulingModule;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestHandler;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingThreadManager;

/*-----

Class:  StubSchedulingModule
Implements: SchedulingModule

This is the stub scheduling module; it produces the stub ThreadManager
and RequestHandler, which answer every command and run no timers.

----- */


public class StubSchedulingModule
implements SchedulingModule {
    public StubSchedulingModule() {}


    public SchedulingThreadManager createThreadManager() {
        return new ThreadManager();
    }


    public SchedulingRequestHandler createRequestHandler() {
        return new RequestHandler();
    }
}
