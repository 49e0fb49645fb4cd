package com.torrovo.nxj.bpm.engine.scheduling.basic;

import com.torrovo.nxj.bpm.i18n.EngineMsg;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*-----

Class:      AlarmClock

Description:
    The AlarmClock runs an action on a daemon thread once the set wake time
    has been reached.

----- */


public class AlarmClock
implements Runnable, Serializable {
    /* ----- Logging ----- */
    private static Log log =
        LogFactory.getLog(AlarmClock.class);


    /* ----- Attributes ----- */
    protected Thread thread;


    /* ----- Control variables ----- */
    protected SyncObject threadStart = new SyncObject();
    protected SyncObject threadStop = new SyncObject();


    /* --- Thread's variables --- */
    protected AlarmClockAction action;
    /**
     * Compared with System.currentTimeMillis(), so it is an absolute time in milliseconds since
     * the epoch.
     */
    protected long wakeTime;


    /* --- State variables --- */
    protected volatile boolean running;


    /*-----    Public Methods    -----*/
    public void set(long newTime, AlarmClockAction newAction) {
        // The earlier alarm thread has exited before the fields below are overwritten. Its run()
        // therefore never sees the new wakeTime or action.
        unset();  // if a thread is already set, unset just goes about its business
        if (log.isDebugEnabled()) {
            log.debug("Updating thread with next timer event...");
        }
        wakeTime = newTime;
        action = newAction;
        thread = new Thread(this);
        thread.setDaemon(true);  // since thread doesn't block itself from exiting, mark it as daemon
        synchronized (threadStart) {  // run() can't signal its start before waitForStart() waits
            thread.start();  // now, run() executes
            waitForStart();  // waits for run() to signal that it has started
        }
        if (log.isDebugEnabled()) {
            log.debug("Thread updated");
        }
    }


    /**
     * Blocks until run() exits. If the action is already running, unset waits for it to return.
     */
    public void unset() {
        if (thread == null) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("Interrupting sleeping thread...");
        }
        thread.interrupt();
        waitForStop();  // waits for run() to exit gracefully (a response to interrupt())
        thread = null;
        if (log.isDebugEnabled()) {
            log.debug("Thread interrupted");
        }
    }


    /*-----
    Method: run()
        The thread in which the AlarmClock runs sleeps for a specified time, and
        then runs the action (passed in during set()).
        
    Parameters:
        none
        
    Returns:
        void
    
    Throws:
        <none>
    ----- */
    public void run() {
        if (log.isDebugEnabled()) {
            log.debug("Thread running");
        }
        /* --- Start up signal --- */
        running = true;
        synchronized (threadStart) {
            threadStart.notifyAll();	// notify set() that thread is running now; set() returns
        }

        /* --- The thread routine --- */
        try {
            // A wake time already passed gives napLength <= 0, and the action runs at once. For
            // example, wakeTime 500 ms in the past gives -500, so there is no sleep.
            long napLength = wakeTime - System.currentTimeMillis();
            if (napLength > 0) {
                Thread.sleep(napLength);
            }
            action.run();
        } catch (InterruptedException e) {
            // means thread was interrupt()-ed and we should just cleanup and exit;
            // we don't really have anything to clean-up that Java won't already do
        } catch (RuntimeException e) {
            // Runtime exceptions from the action are logged, so the stop signal below is still
            // sent and unset() is released.
            log.error(EngineMsg.getMessage("error_alarmClockAction_txt"), e);
        }

        /* --- Routine finished --- */
        running = false;
        if (log.isDebugEnabled()) {
            log.debug("Thread stopped");
        }

        /* --- Stop signal --- */
        synchronized (threadStop) {
            threadStop.notifyAll();    // tells waitForStop() method that thread is cleaned-up and finished
        }

        // the thread dies now
    }


    /**
     * True from the start handshake until the action finishes or the sleep is interrupted.
     */
    public boolean isSet() {
        return running;
    }


    /*-----   Protected Routines   -----*/
    protected void waitForStart() {
        if (running) {
            return;
        }
        synchronized (threadStart) {
            try {
                threadStart.wait();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }


    protected void waitForStop() {
        synchronized (threadStop) {
            if (!running) {
                return;
            }
            try {
                threadStop.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
