package com.torrovo.nxj.bpm.engine.scheduling.basic;

import com.torrovo.nxj.bpm.engine.scheduling.SchedulingModule;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestHandler;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingThreadManager;

/*-----

Class:  BasicSchedulingModule
Implements: SchedulingModule

This is the basic scheduling module; it produces the basic ThreadManager
and RequestHandler.

----- */


public class BasicSchedulingModule
implements SchedulingModule {
    public BasicSchedulingModule() {}


    public SchedulingThreadManager createThreadManager() {
        return new ThreadManager();
    }


    public SchedulingRequestHandler createRequestHandler() {
        return new RequestHandler();
    }
}
