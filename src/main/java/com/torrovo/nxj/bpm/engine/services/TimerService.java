/*
 * Routes each timer command in a ServiceRequestObj to a scheduling request handler from
 * SchedulingFactory by matching the command string, and returns the handler's response. The
 * handler is created and initialized on the first request, under the class lock, and reused after
 * that. If creating or initializing it fails, that request gets a 500 and the next request tries
 * again.
 */
package com.torrovo.nxj.bpm.engine.services;

import com.torrovo.nxj.bpm.engine.scheduling.SchedulingFactory;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestException;
import com.torrovo.nxj.bpm.engine.scheduling.SchedulingRequestHandler;
import com.torrovo.nxj.bpm.i18n.EngineMsg;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*-----

Class:      TimerService

Description:
    The timer service: it hands each timer_* command to the request handler
    of the scheduling module named in TimerService.properties.  The handler
    is created and initialized on the first request, and kept.

----- */


public class TimerService {
    /* ----- Logging ----- */
    private static Log log =
        LogFactory.getLog(TimerService.class);

    /**
     * Stays null until getHandler has both created and initialized a handler, and is then shared
     * by all requests.
     */
    private static SchedulingRequestHandler handler = null;


    public static ServiceResponseObj handleRequest(ServiceRequestObj request) {
        SchedulingRequestHandler h;
        try {
            h = getHandler();
        } catch (SchedulingRequestException e) {
            log.error(EngineMsg.getMessage("error_initTimerService_txt"), e);
            // A failed creation or init answers 500 with the exception text rather than throwing
            // to the caller.
            return new ServiceResponseObj(500, e);
        }

        String command = request.getCommand();
        if ("timer_start".equals(command)) return h.start(request);
        if ("timer_pause".equals(command)) return h.pause(request);
        if ("timer_resume".equals(command)) return h.resume(request);
        if ("timer_is_started".equals(command)) return h.isStarted(request);
        if ("timer_add".equals(command)) return h.addTimer(request);
        if ("timer_remove".equals(command)) return h.removeTimer(request);
        if ("timer_remove_all".equals(command)) return h.removeAllTimers(request);
        if ("timer_pause_timer".equals(command)) return h.pauseTimer(request);
        if ("timer_resume_timer".equals(command)) return h.resumeTimer(request);
        if ("timer_calendar_add".equals(command)) return h.addCalendar(request);
        if ("timer_calendar_remove".equals(command)) return h.removeCalendar(request);
        if ("timer_get_calendar".equals(command)) return h.getCalendar(request);
        if ("timer_ping".equals(command)) return h.ping(request);
        // Any other command, null included, gets 405, but only after the handler exists, so even
        // an unknown command first pays the handler's setup.
        return new ServiceResponseObj(405, "The command '" + command + "' is not a TimerService command.");
    }

    private static synchronized SchedulingRequestHandler getHandler()
    throws SchedulingRequestException {
        if (handler == null) {
            SchedulingRequestHandler created = new SchedulingFactory().createRequestHandler();
            created.init(null);
            // Set only after init returns, so a failed init leaves the field null and no
            // half-initialized handler is handed out.
            handler = created;
        }
        return handler;
    }
}
