/*
 * Records when an alarm action runs: run stamps the current time, marks it done and releases a
 * semaphore if one is set, so a waiting test wakes; the getters read under the same lock.
 */
package com.torrovo.nxj.bpm.engine.scheduling.basic.test;

import com.torrovo.nxj.bpm.engine.scheduling.basic.AlarmClockAction;
import com.torrovo.nxj.bpm.engine.scheduling.basic.SyncObject;

import java.io.Serializable;

public class TimeRecorder implements AlarmClockAction,Serializable {
	
	protected SyncObject syncObj = new SyncObject();
	
	protected boolean done = false;
	
	protected long time = 0;
	
	protected Semaphore semaphore = null;
	
	public void run() {
		synchronized(syncObj) {
			setTime(System.currentTimeMillis());
			setDone(true);
			if (semaphore!=null) semaphore.release();
		}
	}
	
	/**
	 * Takes no lock itself; run calls it while holding syncObj.
	 */
	public void setDone(boolean value) {
		done = value;		
	}
	
	public boolean isDone() {
		synchronized(syncObj) {
			return done;
		}
	}
	
	public void setTime(long value) {
		time = value;
	}
	
	public long getTime() {
		synchronized(syncObj) {
			return time;
		}
	}
	
	/**
	 * Must be set before run fires, or no release happens.
	 */
	public void setSemaphore(Semaphore newSemaphore) {
		semaphore = newSemaphore;
	}
}
