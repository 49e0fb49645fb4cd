package com.torrovo.nxj.bpm.engine.scheduling.basic;

/*-----

Interface:   AlarmClockAction

This is the base interface to be used for specifying actions run by the
AlarmClock.

----- */




public interface AlarmClockAction {
    /*-----
        Perform the specific operation
    ----- */
    public void run();
}
