/*
 * Starts and stops one Quartz scheduler shared by every instance through a static field, with a
 * static lock so init and destroy never interleave. init builds the scheduler from the
 * "quartz.properties" settings through StdSchedulerFactory, and destroy shuts it down without
 * waiting for running jobs. A SchedulerException from either step is kept on the instance and
 * exposed through failed and getException rather than thrown.
 */
package com.torrovo.nxj.bpm.engine.scheduling.quartz;

import com.torrovo.nxj.bpm.engine.BPMProperties;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingThreadManager;
import com.torrovo.nxj.bpm.i18n.EngineMsg;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

class ThreadManager implements SchedulingThreadManager {
  private static Log log = LogFactory.getLog(ThreadManager.class);
  protected Exception initFailed = null ;
  /**
   * Static, so all instances share it; it stays null until init succeeds, and destroy skips
   * shutdown while it is null.
   */
  private static Scheduler scheduler = null ;
  private static Object schedulerLock = new Object();
  
  public void destroy() {
    synchronized (schedulerLock){
      if(log.isDebugEnabled())
        log.debug("Stopping Quartz ..." );
      try {
        if (scheduler != null) {
          scheduler.shutdown(false); 
        }
      }
      catch (SchedulerException se){
        // Shares the field with init failures, so failed() also reports a failed shutdown.
        initFailed = se;
        log.error(EngineMsg.getMessage("error_stopScheduler_txt"), se); 
      }
    }
  }

  public boolean failed() {
    return (initFailed != null);
  }

  public Exception getException() {
    return initFailed;
  }

  public void init() {
    
    synchronized (schedulerLock){
      if(log.isDebugEnabled())
        log.debug("Intitializing Quartz ..." );
      
      //instantiate quartz scheduler
      Properties qProps = BPMProperties.getProperties("quartz.properties");
      try {
        StdSchedulerFactory factory = new StdSchedulerFactory(qProps);
        scheduler = factory.getScheduler();
      }
      catch (SchedulerException se){
        // On failure the scheduler keeps its earlier value, which is null if init never succeeded.
        initFailed = se;
        log.error("Error getting reference to the quartz scheduler", se);
      }
    }
  }
  
}
