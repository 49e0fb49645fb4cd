package com.torrovo.nxj.bpm.engine.scheduling.basic;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.services.ServiceRequestObj;

import java.util.Date;

/**
 * Utility class for reading the parameters and 
 * validating and building the values need for 
 * storing scheduled BPMEvents.
 */
public class TimerParameters
{
   ///////////
  //
  // fields
  //

  protected Date date;

  protected BPMEvent event;

   /** Holds the error that occurred during initialization. 
    or <code>null</code> if the objects 
    are correctly initialized. */
  protected String initFailed;

   ////////////////
  //
  // constructors
  //

  public TimerParameters(TimerSpec spec, Date now)
  {
    // buildDate may set initFailed; the event itself is only checked later by isValid().
    this.event = spec.getEvent();
    this.date = buildDate(spec.getScheduleDate(), 
              spec.getScheduleExpression(), now);
  }

  /**
   * Extract the parameter in the request object.
   * @param request request containing the date and 
   * the event to be delivered.
   */
  public TimerParameters(ServiceRequestObj request, Date now)
  {
    event = (BPMEvent)request.getParameter("event", BPMEvent.class);
    Date fixedDate =
      (Date)request.getParameter("scheduleDate", Date.class);
    String relDate =
      (String)request.getParameter("scheduleExpression", String.class);

    date = buildDate(fixedDate, relDate, now);
  }

  /**
   * Checks if parameters were valid.
   */
  public boolean isValid()
  {
    // An error from buildDate wins over the missing event or date checks, and isValid keeps the
    // first problem it finds.
    if (initFailed != null)
    {
      return false;
    }
    if (event == null)
    {
      initFailed = "No event in parameters";
      return false;
    }
    if (date == null)
    {
      initFailed = "No schedule date in parameters";
      return false;
    }
    return true;
  }

  /**
   * Gets the error that happened during initialization.
   */
  public String getError()
  {
    return initFailed;
  }

  public Date getDate()
  {
    return date;
  }
  public BPMEvent getEvent()
  {
    return event;
  }

   ///////////////
  //
  // utility
  //

  /**
   * Validates inputs and constructs the fire date.
   */
  protected Date buildDate(Date fixedDate, String relDate, Date now)
  {
    // An empty expression counts as absent, so "" together with a fixed date is accepted rather
    // than treated as both being set.
    if ("".equals(relDate))
    {
      relDate = null;
    }

    // At most one of the two may be given; giving neither makes the timer fire at now.
    if (fixedDate != null && relDate != null)
    {
      initFailed = "Invalid parameters: fixed date and relative date were both set";
      return null;
    }
    else if (fixedDate == null && relDate == null)
    {
       //timer starts right now
      return now;
    }
    else if (fixedDate != null)
    {
      return fixedDate;
    }
    else  // (relDate != null)
    {
      try
      {
        return ScheduleExpression.getDateFromNow(relDate, now);
      }
      catch (ExpressionFormatException e)
      {
        // The date stays null here, so isValid() returns false with this message.
        initFailed = e.getMessage();
        return null;
      }
    }
  }
}
