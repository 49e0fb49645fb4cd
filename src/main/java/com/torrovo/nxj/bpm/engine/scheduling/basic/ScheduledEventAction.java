package com.torrovo.nxj.bpm.engine.scheduling.basic;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.services.policyExecution.MessageSender;
import com.torrovo.nxj.bpm.i18n.EngineMsg;

import java.io.Serializable;
import java.util.Date;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends the event of a due ScheduledEvent, reschedules it if it repeats,
 * and removes it from the Scheduler.
 **/ 
public class ScheduledEventAction implements AlarmClockAction, Serializable
{
   private static Log log =
      LogFactory.getLog(ScheduledEventAction.class);
   
   protected Scheduler scheduler;
   
   protected ScheduledEvent event;

   /**
    * Set the Scheduler run by this action.
    * @param scheduler the scheduler to use when running this event.
    **/
   public void setScheduler(Scheduler scheduler)
   {
      this.scheduler = scheduler;
   }
   
   /**
    * @param event the ScheduledEvent to run
    * */
   public void setEvent(ScheduledEvent event)
   {
      this.event = event;
   }
    
   public void run()
   {
        try
        {
            if (log.isDebugEnabled())
                log.debug("Running job " + event.getId() + " Thread: " + Thread.currentThread().getName());
            
            // If sending fails, the repeat step is skipped, so a failed send also ends a repeating
            // timer; the event is still removed below.
            sendEventNotification();
            
            if (log.isDebugEnabled())
              log.debug("Removing job " + event.getId() + " Thread: " + Thread.currentThread().getName());
              
            // If this timer is to repeat, schedule it to go off again
            // at a certain delta from now, based on either a repeatExpression
            // or the original scheduleExpression.
            Date now = new Date();
            // The next occurrence is added before the current one is removed.
            if (hasNextEvent(event, now))
                scheduleNextEvent(event, now);
        }
        catch (SchedulerException e)
        {
            log.error(EngineMsg.getMessage(
                "error_eventHandling_fmt",
                new Object[] { event, e.getMessage() }), e
            );
        }
        // remove it whether or not it was handled, so that the Scheduler goes on to the next event
        try
        {
            // Removes the event that just ran by its own ID.
            scheduler.remove(event.getId());
        }
        catch (SchedulerException e)
        {
            log.error(EngineMsg.getMessage("error_removeTimer_txt") + event.getId(), e);
        }
    }
    
    /**
     * get the information from the timerSpec on the event
     * and send this out as the event
     **/
   protected void sendEventNotification() throws SchedulerException
   {
      try
      {
         TimerSpec timer = event.getTimerSpec();
         // A missing spec or event sends nothing and is not an error; the repeat check still runs.
         BPMEvent ev = (timer == null ? null : timer.getEvent());
         if (log.isDebugEnabled())
           log.debug("sendEventNotification(): BPMEvent = " + ev);
         if (ev == null) return; // event not found
         MessageSender sender = MessageSender.getMessageSender();
         try {
            sender.sendEvent(ev);
         } finally {
            // The sender is closed even when sending throws.
            sender.close();
         }
      }
      catch (JMSException e)
      {
         String message = EngineMsg.getMessage("error_sendTimerExpiration_txt");
         log.error(message, e);
         // JMS and naming failures are both turned into SchedulerException so run() handles one
         // type.
         throw new SchedulerException(message, e);
      }
      catch (NamingException e)
      {
         String message = EngineMsg.getMessage("error_sendTimerExpiration_txt");
         log.error(message, e);
         throw new SchedulerException(message, e);
      }
    }

    /**
     * Check to see if event is to repeat again.
     * @param event the ScheduledEvent to check.
     * @param now The Date object the test was calculated from.
     **/
    protected boolean hasNextEvent(ScheduledEvent event, Date now)
      throws SchedulerException
    {
        // The timer is to repeat forever or a certain number of 
        // times so schedule it to go off again at a certain delta 
        // from now based on the repeat expression
        TimerSpec spec = event.getTimerSpec();
        if (spec == null) {
          log.error(EngineMsg.getMessage("error_nullTimerSpec_txt"));
          return false;
        }
            
        // if it's past the endDate, then don't reschedule
        Date endDate = spec.getEndDate();
        if (endDate != null) {
            // An end date overrides the repeat count; an end date equal to now already stops
            // repeating.
            if (endDate.getTime() <= now.getTime()) return false;
        }
        else // no fixed end date, so Count 'em down...
        if (spec.getRepeatCount() <= 1) return false;
        
        return true; // there is another event to schedule for this timer.
    }
    
    /**
     * Schedule the next time an event is to go off, based on
     * a repeatExpression and/or repeatCount.
     **/
    protected void scheduleNextEvent(ScheduledEvent event, Date now)
      throws SchedulerException
    {
      TimerSpec spec = event.getTimerSpec();
        
        // decrement the repeatCount, if it's >1
        int repeatCount = spec.getRepeatCount();
        // The count only goes down while above 1; with an end date it may stay at 1 or less while
        // the date decides.
        if (repeatCount >  1)
            spec.setRepeatCount(repeatCount-1);
        
        // use the repeatExpression if present, else the scheduleExpression
        String expr = spec.getRepeatExpression();
        // The schedule expression is the fallback interval when there is no repeat expression.
        if ((expr == null) || expr.equals(""))
            expr = spec.getScheduleExpression();
        if ((expr == null) || expr.equals(""))
            throw new SchedulerException(EngineMsg.getMessage("error_repeat_event"));
        
      Date date = null;
     try {
         date = ScheduleExpression.getDateFromNow(expr, now);
      } catch (ExpressionFormatException e) {
            throw new SchedulerException(EngineMsg.getMessage("error_reschedule_event"), e);
        }
        // A null date ends repeating without an error.
        if (date == null) return;
        
        // if it's past the endDate, then don't reschedule
        Date endDate = spec.getEndDate();
        // Only a next date strictly after the end date is dropped; one equal to it is still
        // scheduled.
        if ((endDate != null) && (endDate.getTime() < date.getTime()))
            return;
        
        // add to the scheduler
        scheduler.add(date.getTime(), spec);
    }

}
