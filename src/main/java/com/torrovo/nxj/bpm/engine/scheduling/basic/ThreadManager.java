package com.torrovo.nxj.bpm.engine.scheduling.basic;

import com.torrovo.nxj.bpm.engine.scheduling.SchedulingThreadManager;
import com.torrovo.nxj.bpm.i18n.EngineMsg;

import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Construct an EJB Scheduler.
 */
public class ThreadManager
  implements SchedulingThreadManager
{
  private static Log log =
    LogFactory.getLog(ThreadManager.class);

  private static final String JNDI_SUFFIX        = "/Scheduler";

  private String jndiPrefix;

   // JNDI name for the scheduler
  private String schedulerJndiName;

   // indicates if current operation failed
  protected Exception initFailed;
  
   // the real scheduler
  protected static Scheduler scheduler;

  /**
   * Constructor with default attributes.
   */
  public ThreadManager() 
  {
  }

  public Scheduler getScheduler()
  {
    return scheduler;
  }


  /**
   * Called by the Engine to initialize this object.
   */
  public void init()
  {
    try
    {
      InitialContext context = new InitialContext();
      try
      {
        this.jndiPrefix = (String)context.lookup("java:comp/env/JNDI_PREFIX");
      }
      catch (NamingException nEx)
      {
        log.error(EngineMsg.getMessage("error_EJB_enviroment_not_found"), nEx);
        this.initFailed = nEx;
        scheduler = null;
        return;
      }
      schedulerJndiName = jndiPrefix + JNDI_SUFFIX;

      if (scheduler != null)
      {
         // look for an existing binding of the scheduler name
        NamingEnumeration ne = context.list(context.getNameInNamespace());
        NameClassPair ncp;
        while (ne.hasMore())
        {
          ncp = (NameClassPair)ne.next();
          if (ncp.getName().indexOf(schedulerJndiName) >= 0)
          {
             // already bound
            return;
          }
        }
      }
      else
      {
        scheduler = new Scheduler();
        scheduler.setStorage(new DatabaseSchedulerStorage());
      }

       // bind a global reference to the scheduler
      context.bind(schedulerJndiName, scheduler);
      log.info("Scheduler bound to " + schedulerJndiName);
      if (log.isDebugEnabled())
      {
        log.debug("Classloader is: " + this.getClass().getClassLoader());
      }

    }
    catch (NamingException e)
    {
      log.error(EngineMsg.getMessage("error_bindScheduler_fmt", 
          new Object[]{ schedulerJndiName }), e);
      initFailed = e;
      scheduler = null;
    }
  }

  /**
   * Called by the Engine to inquire if initialization succeeded.
   */
  public boolean failed()
  {
    return (initFailed != null);
  }

  /**
   * Retrieves the failure exception.
   */
  public Exception getException()
  {
    return initFailed;
  }

  /**
   * Stops the scheduler and unbinds it from JNDI.
   */
  public void destroy()
  {
    if (scheduler == null)
    {
      return;
    }
    try
    {
      scheduler.stop();
    }
    catch (SchedulerException e)
    {
      log.error(EngineMsg.getMessage("error_stopScheduler_txt"), e);
    }
    try
    {
      InitialContext context = new InitialContext();
      context.unbind(schedulerJndiName);
      log.info("Scheduler unbound from " + schedulerJndiName);
    }
    catch (NamingException e)
    {
      log.error(EngineMsg.getMessage("error_unbindScheduler_fmt", 
          new Object[]{ schedulerJndiName }), e);
      initFailed = e;
      return;
    }
    scheduler = null;
  }
}
