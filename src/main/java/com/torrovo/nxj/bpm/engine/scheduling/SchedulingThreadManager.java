package com.torrovo.nxj.bpm.engine.scheduling;

/*-----

Interface:   SchedulingThreadManager

Implemented By:  ThreadManager (BasicSchedulingModule)

This is the root interface for all timer manager services, as produced by
all timer management modules.


----- */


public interface SchedulingThreadManager {
    /*-----
        Initialize the scheduler for normal execution and start it.  In the
        event of a failure, set failed to true and set exception appropriately
        and return.
    ----- */
    public void init();

    public boolean failed();

    public Exception getException();


    /*-----
        Release resources used in the timer manager.
    ----- */
    public void destroy();
}
