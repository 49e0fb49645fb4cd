/*
 * Runs the timer service with the Quartz module inside the started web app, sending commands
 * through TimerExample's helpers and reading fired events from a JMS queue. A single server,
 * broker connection and consumer are shared by all tests. start builds them once and sends
 * timer_start; stop closes the broker before stopping the server. Because the queue is shared, a
 * test that leaves timers firing must drain it, so later tests don't receive its events.
 */
package com.torrovo.nxj.bpm.engine.scheduling.quartz;

import static com.torrovo.nxj.bpm.example.TimerExample.*;
import static org.junit.Assert.*;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.BPMProperties;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.SchedulerRepository;
import org.quartz.spi.TriggerFiredBundle;

/**
 * The timer service with the Quartz scheduling module, in the running web app.
 */
public class QuartzTimerServiceTest {
    private static Server server;
    private static Connection broker;
    private static MessageConsumer events;

    @BeforeClass
    public static void start() throws Exception {
        // The module has to be set in the cached Properties before the server starts, since
        // BPMProperties hands this same instance to the web app.
        BPMProperties.getProperties("TimerService.properties")
            .setProperty("scheduling.module", QuartzSchedulingModule.class.getName());
        server = startServer(0);
        broker = connectToBroker();
        events = openEventQueue(broker);
        // timer_start must answer 200 here, before any test adds a timer.
        assertEquals(200, send("timer_start", null, null).getCodeNumber());
    }

    @AfterClass
    public static void stop() throws Exception {
        broker.close();
        server.stop();
    }

    private static String nextEventName() throws Exception {
        // Waits at most 5000 ms; null means nothing fired in that time, so an equality assertion
        // fails rather than hangs.
        Message message = events.receive(5000);
        return message == null ? null : ((BPMEvent) ((ObjectMessage) message).getObject()).getEventName();
    }

    @Test
    public void repeatingTriggerSendsTheRebuiltEvent() throws Exception {
        TimerSpec spec = timerSpec("reminder", "+1s");
        spec.setRepeatExpression("+1s");
        // A repeat count of 1 asks for one firing after the first, so two events are expected,
        // about a second apart.
        spec.setRepeatCount(1);
        assertEquals(200, send("timer_add", "timerSpec", spec).getCodeNumber());
        Message message = events.receive(5000);
        assertNotNull(message);
        BPMEvent event = (BPMEvent) ((ObjectMessage) message).getObject();
        assertEquals("reminder", event.getEventName());
        assertEquals("TimerExample", event.getEventSource());
        // These values come from the timerSpec helper and must survive the stored spec and the
        // event rebuilt from it.
        assertEquals("42", event.getEventAttributes().get("orderId"));
        assertEquals("node-1", event.getScopeNodeId().getId());
        assertEquals("reminder", nextEventName());
    }

    @Test
    public void cronTimerGoesOffUntilAllTimersAreRemoved() throws Exception {
        // A Quartz cron expression whose seconds field is 0/1, so it fires every second.
        assertEquals(200, send("timer_add", "timerSpec", timerSpec("everySecond", "0/1 * * * * ?")).getCodeNumber());
        assertEquals("everySecond", nextEventName());
        assertEquals(200, send("timer_remove_all", null, null).getCodeNumber());
        // The trigger group must be empty in the scheduler named BPMScheduler, not just quiet.
        assertEquals(0, SchedulerRepository.getInstance().lookup("BPMScheduler")
            .getTriggerNames(TriggerFactory.TRIGGER_GROUP).length);
        // Each wait of 1500 ms is longer than the one-second period, so a null receive means
        // firing has stopped and no stray event reaches a later test.
        while (events.receive(1500) != null) {
            // what went off before the removal
        }
    }

    @Test
    public void calendarIsAddedFoundAndRemoved() throws Exception {
        WeeklyCalendar calendar = new WeeklyCalendar("workdays");
        calendar.addToScheduler();
        assertTrue(calendar.hasBeenAdded());
        assertEquals("workdays", QuartzCalendarProxy.getCalendarNamed("workdays").getCalendarName());
        calendar.removeFromScheduler();
        assertFalse(calendar.hasBeenAdded());
        assertNull(QuartzCalendarProxy.getCalendarNamed("workdays"));
    }

    @Test
    public void jobFailsWhenItsEventIsNotSent() throws Exception {
        // The job gets its event through the data map under BPMJob.EVENT_KEY.
        JobDetail job = new JobDetail("unsent", BPMJob.JOB_GROUP, BPMJob.class);
        job.getJobDataMap().put(BPMJob.EVENT_KEY, new BPMEvent("unsent", "test", null, null));
        // Saved so the finally block can restore it for later tests on this thread.
        ClassLoader webapp = Thread.currentThread().getContextClassLoader();
        // outside the web app there is no event queue to send to
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {
            // The context is built by hand from a bundle with a plain SimpleTrigger, so execute
            // runs without the scheduler.
            new BPMJob().execute(new JobExecutionContext(null,
                new TriggerFiredBundle(job, new SimpleTrigger(), null, false, null, null, null, null), null));
            fail("the job ended as if its event had been sent");
        } catch (JobExecutionException expected) {
            // the event could not be sent
        } finally {
            Thread.currentThread().setContextClassLoader(webapp);
        }
    }

    @Test
    public void badRequestsFail() {
        // A missing spec, a spec with an unparseable expression and an empty timer id must each
        // get 404, and timer_pause_timer must get 501.
        assertEquals(404, send("timer_add", null, null).getCodeNumber());
        assertEquals(404, send("timer_add", "timerSpec", timerSpec("bad", "+5x")).getCodeNumber());
        assertEquals(404, send("timer_remove", "timerId", "").getCodeNumber());
        assertEquals(501, send("timer_pause_timer", null, null).getCodeNumber());
    }
}
