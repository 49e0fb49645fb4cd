package com.torrovo.nxj.bpm.engine.scheduling.basic;

import com.torrovo.nxj.bpm.engine.BPMProperties;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestException;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestHandler;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingServlet;
import com.torrovo.nxj.bpm.engine.services.ServiceRequestObj;
import com.torrovo.nxj.bpm.engine.services.ServiceResponseObj;
import com.torrovo.nxj.bpm.i18n.EngineMsg;

import java.util.Date;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The RequestHandler takes requests to perform actions on a Scheduler
 * and maps them onto its actual implementation.
 */

public class RequestHandler implements SchedulingRequestHandler
{
    private static Log log =
       LogFactory.getLog(RequestHandler.class);
    
   /**
    * Per instance; it stays false unless init() reads a true or yes setting.
    */
   private boolean workaround = false;
   
    protected Scheduler scheduler;
    
   /**
    * Loads TimerService.properties to configure this instance and
    * looks up the JNDI name of the Scheduler.
    */
   public void init(String config) throws SchedulingRequestException
   {
      // With no properties file, init returns at once: the workaround stays off and the JNDI name
      // is not built.
      Properties properties = BPMProperties.getProperties("TimerService.properties");
      if (properties == null)
        return;
        
      // Only "true" or "yes", in any case, turn the workaround on; a missing or other value keeps
      // the JNDI lookup.
      String useStatic = properties.getProperty("use.websphere.workaround");
      if ("true".equalsIgnoreCase(useStatic) || "yes".equalsIgnoreCase(useStatic))
        workaround = true;

        try
        {
           // build the path to the Scheduler bean from the JNDI_PREFIX entry
           InitialContext context = new InitialContext();
           // jndiPrefix and schedulerJndiName are static, so every instance shares them and the
           // last init() to get here sets them.
           jndiPrefix = (String) context.lookup("java:comp/env/JNDI_PREFIX");
        }
        catch (NamingException nEx)
        {
           log.error("Couldn't find EJB environment entry for JNDI_PREFIX", nEx);
           // On failure the JNDI name keeps its earlier value, which is null unless another
           // instance built it.
           return;
        }
        // A prefix of "ejb/bpm" gives the name "ejb/bpm/Scheduler".
        schedulerJndiName = jndiPrefix + JNDI_SUFFIX;
   }
   /**
    * Already-initialized instance is no longer needed
    */
    public void dispose()
    {
    }
   /**
    * Start the scheduler.
    */
    public ServiceResponseObj start(ServiceRequestObj request)
    {
        log.info("Starting scheduler...");
        // Status codes used throughout: 420 when the Scheduler cannot be looked up, 500 when it
        // fails, 200 on success.
        try
        {
            Scheduler s = getScheduler();
            s.start();
        }
        catch (NamingException e)
        {
            log.error(EngineMsg.getMessage("error_startScheduler_txt"), e);
            return new ServiceResponseObj(420, e);
        } catch (SchedulerException e) {
             log.error(EngineMsg.getMessage("error_startScheduler_txt"), e);
             return new ServiceResponseObj(500, e);
        }
        return new ServiceResponseObj(200);
    }

    /**
     * Stop the scheduler.
     */
    public ServiceResponseObj pause(ServiceRequestObj request)
    {
        try
        {
            Scheduler s = getScheduler();
            s.stop();
        }
        catch (NamingException e)
        {
            return new ServiceResponseObj(420, e);
        } catch (SchedulerException e) {
          return new ServiceResponseObj(500, e);
        }
        return new ServiceResponseObj(200);
    }

    /**
     * Start the scheduler again.
     */
    public ServiceResponseObj resume(ServiceRequestObj request)
    {
        try
        {
            Scheduler s = getScheduler();
            // Resuming is the same start() call that start uses.
            s.start();
        }
        catch (NamingException e)
        {
            return new ServiceResponseObj(420, e);
        } catch (SchedulerException e) {
          return new ServiceResponseObj(500, e);
        }
        return new ServiceResponseObj(200);
    }

    public ServiceResponseObj isStarted(ServiceRequestObj request)
    {
      boolean started = false;
        try
        {
            Scheduler s = getScheduler();
            started = s.isStarted();
        }
        catch (NamingException e)
        {
            return new ServiceResponseObj(420, e);
        }
        ServiceResponseObj response = new ServiceResponseObj(200);
        // The flag is returned as a Boolean under the key "isStarted".
        response.setReturnValue("isStarted", new Boolean(started));
        return response;
    }

    public ServiceResponseObj addTimer(ServiceRequestObj request)
    {
        // get the required timerSpec param
        TimerSpec timer = (TimerSpec)request.getParameter("timerSpec", TimerSpec.class);
        // Missing or invalid input is answered with 404 before the Scheduler is looked up.
        if (timer == null)
            return new ServiceResponseObj(404, "timerSpec missing from request");
        
        // parse the timer parameters
      Date now = new Date();
        TimerParameters params = new TimerParameters(timer, now);
        if (!params.isValid())
            return new ServiceResponseObj(404, params.getError());
        
        // Resolve the end date from the end expression
        String endExpr = timer.getEndExpression();
        // A null or empty end expression leaves the spec's end date as it was; otherwise the spec
        // passed in is changed before it is scheduled.
        if ((endExpr != null) && !endExpr.equals("")) {
          try {
             Date d = ScheduleExpression.getDateFromNow(endExpr, now);
             timer.setEndDate(d);
          } catch (ExpressionFormatException e) {
             return new ServiceResponseObj(404, "timerSpec had bad format for end expression", e);
          }
        }
        
        // get the scheduler instance
        Scheduler s = null;
        try
        {
            s = getScheduler();
        }
        catch (NamingException e)
        {
            return new ServiceResponseObj(420, e);
        }
        
        // schedule the timer event
        String id = null;
      Date date = params.getDate();
        try
        {
            // The Scheduler takes the fire time as epoch milliseconds and returns the ID that is
            // sent back as timerId.
            id = s.add(date.getTime(), timer);
        }
        catch (SchedulerException e)
        {
          // The log names the root cause when there is one, else the exception itself.
          Throwable rootCause = e.getRootCause();
            log.error(EngineMsg.getMessage(
                "error_scheduleTimer_fmt",
                new Object[] { timer, e, (rootCause == null ? e : rootCause)}));
            return new ServiceResponseObj(500, "Couldn't schedule event");
        }
        
        // return the timerId param (if any)
        ServiceResponseObj response = new ServiceResponseObj(200);
        response.setReturnValue("timerId", id);
        return response;
    }

    public ServiceResponseObj removeTimer(ServiceRequestObj request)
    {
        // get the timerId param that is required
        String id = (String)request.getParameter("timerId", String.class);
        // A null and an empty timerId are both 404, with different messages.
        if (id == null)
            return new ServiceResponseObj(404, "timerId missing from request");
        if (id.length() == 0)
            return new ServiceResponseObj(404, "empty timerId in request");
        
        // get the scheduler instance
        Scheduler s = null;
        try
        {
            s = getScheduler();
        }
        catch (NamingException e)
        {
            return new ServiceResponseObj(420, e);
        }
        
        // remove the timer event
        try
        {
            s.remove(id);
        }
        catch (SchedulerException e)
        {
            log.error(EngineMsg.getMessage("error_removeTimer_txt") + id, e);
            return new ServiceResponseObj(500, "Couldn't remove timer");
        }
        ServiceResponseObj response = new ServiceResponseObj(200);
        return response;
    }

    /**
     * Schedule BPM doesn't implement this.
     * @param request Ignored.
     */
    public ServiceResponseObj removeAllTimers(ServiceRequestObj request)
    {
        // 501 marks operations this handler does not support; the request is not read.
        return new ServiceResponseObj(501);
    }

    /**
     * Handle pauseTimer requests: not implemented by BPM's TimerService Bean.
     */
    public ServiceResponseObj pauseTimer(ServiceRequestObj request)
    {
        return new ServiceResponseObj(501);
    }

    /**
     * Handle resumeTimer requests: not implemented by BPM's TimerService Bean.
     */
    public ServiceResponseObj resumeTimer(ServiceRequestObj request)
    {
        return new ServiceResponseObj(501);
    }

    /**
     * Contact the scheduler service for a status update.
     */
    public ServiceResponseObj ping(ServiceRequestObj request)
    {
        try
        {
           // Unlike the other operations, ping does not use the cached Scheduler and repeats the
           // lookup on every call.
           if (log.isDebugEnabled())
             log.debug("RequestHandler classloader is: " + getClass().getClassLoader());

         boolean pinged = false;
           Scheduler s = null;
           if (workaround)
             s = ((ThreadManager)SchedulingServlet.getThreadManager()).getScheduler();
           else
           {
              InitialContext context = new InitialContext();
              s = (Scheduler)context.lookup(schedulerJndiName);
           }
            pinged = s.ping();
            // A Scheduler that answers the ping with false gives 500.
            if (!pinged)
               return new ServiceResponseObj(500);
        }
        catch (NamingException e)
        {
            return new ServiceResponseObj(420, e);
        }
        return new ServiceResponseObj(200);
    }

   /**
    * Returns the cached Scheduler, or looks it up through JNDI (or, with the
    * workaround, from the ThreadManager of the SchedulingServlet) and caches it.
    * A Scheduler without storage is given a DatabaseSchedulerStorage.
    */
    protected Scheduler getScheduler() throws NamingException
    {
       // Once cached, the Scheduler is never looked up again by this instance.
       if (scheduler != null)
         return scheduler;
       
        Scheduler s = null;
        if (workaround)
            s = ((ThreadManager)SchedulingServlet.getThreadManager()).getScheduler();
        else
        {
            InitialContext context = new InitialContext();
            s = (Scheduler)context.lookup(schedulerJndiName);
        }
        // Database storage is set only when the Scheduler has none, so storage set earlier is
        // kept.
        if (s.getStorage() == null)
            s.setStorage(new DatabaseSchedulerStorage());
      scheduler = s;
      return scheduler;
    }

    /**
     * Handle addCalendar() requests.
     * BPM's TimerService doesn't implement this.
     */
    public ServiceResponseObj addCalendar(ServiceRequestObj request)
    {
        return new ServiceResponseObj(501);
    }
    
    /**
     * Handle getCalendar() requests.
     * BPM's TimerService doesn't implement this.
     */
    public ServiceResponseObj getCalendar(ServiceRequestObj request)
    {
        return new ServiceResponseObj(501);
    }
    
    /**
     * Handle removeCalendar() requests.
     * BPM's TimerService doesn't implement this.
     */
    public ServiceResponseObj removeCalendar(ServiceRequestObj request)
    {
        return new ServiceResponseObj(501);
    }
    
    private final static String JNDI_SUFFIX = "/Scheduler";
    /**
     * Static and written by init(), so shared by all handlers.
     */
    private static String jndiPrefix;
    private static String schedulerJndiName;

}
