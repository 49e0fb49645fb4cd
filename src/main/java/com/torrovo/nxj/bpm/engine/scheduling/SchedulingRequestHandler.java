package com.torrovo.nxj.bpm.engine.scheduling;

import com.torrovo.nxj.bpm.engine.services.ServiceRequestObj;
import com.torrovo.nxj.bpm.engine.services.ServiceResponseObj;

/*-----

Interface:   SchedulingRequestHandler

Implemented By:  RequestHandler (BasicSchedulingModule)

This is the root interface for all scheduling request handlers, as produced by
all scheduling modules.  Each SchedulingRequestHandler should be prepared to
handle any service command listed below.


----- */


public interface SchedulingRequestHandler {
    /*-----
        Make any necessary initializations.
    ----- */
    public void init(String basicConfig)
    throws SchedulingRequestException;


    /*-----
        Release resources used during execution.
    ----- */
    public void dispose();


    /*-----
        Start executing the scheduled calendars and servicing timers.
    ----- */
    public ServiceResponseObj start(ServiceRequestObj serviceRequest);


    /*-----
        Pause the servicing of calendars and timers.
    ----- */
    public ServiceResponseObj pause(ServiceRequestObj serviceRequest);


    /*-----
        Resume servicing timers and calendars.
    ----- */
    public ServiceResponseObj resume(ServiceRequestObj serviceRequest);


    /*-----
        Report whether the scheduler has been started.
    ----- */
    public ServiceResponseObj isStarted(ServiceRequestObj serviceRequest);


    /*-----
        Add and schedule the timer described by the request.
    ----- */
    public ServiceResponseObj addTimer(ServiceRequestObj serviceRequest);


    /*-----
        Remove the timer identified by the request from scheduling.
    ----- */
    public ServiceResponseObj removeTimer(ServiceRequestObj serviceRequest);


    /*-----
        Remove all timers scheduled for the process instance specified in the
        request.
    ----- */
    public ServiceResponseObj removeAllTimers(ServiceRequestObj serviceRequest);

    /*-----
        Pause the timer identified by the request.
    ----- */
    public ServiceResponseObj pauseTimer(ServiceRequestObj serviceRequest);

    /*-----
        Resume the timer identified by the request.
    ----- */
    public ServiceResponseObj resumeTimer(ServiceRequestObj serviceRequest);

    /*-----
        Add the calendar described by the request and schedule its events.
    ----- */
    public ServiceResponseObj addCalendar(ServiceRequestObj serviceRequest);


    /*-----
        Remove the calendar identified by the request.
    ----- */
    public ServiceResponseObj removeCalendar(ServiceRequestObj serviceRequest);


    /*-----
        Retrieve the calendar identified by the request.
    ----- */
    public ServiceResponseObj getCalendar(ServiceRequestObj serviceRequest);


    /*-----
        Just respond; the ServiceRequestObj need not contain anything.
    ----- */
    public ServiceResponseObj ping(ServiceRequestObj serviceRequest);
}
