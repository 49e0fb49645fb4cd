/*
 * Runs the web app in an embedded Jetty through TimerExample, reads fired events from the
 * bpm.events JMS queue, and counts rows of the ScheduledTimer table through the BPMDS data source.
 * Each test begins with target/h2 deleted, the app started and timer_start answered 200. Each ends
 * by pausing the scheduler, closing the broker connection and stopping the server. The tests cover
 * repeat timing and count, removal, firing after a restart, the started flag, a bad repeat
 * expression, and the codes of bad requests.
 */
package com.torrovo.nxj.bpm.engine.services;

import static com.torrovo.nxj.bpm.example.TimerExample.*;
import static org.junit.Assert.*;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.IO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The timer service with the basic scheduling module, in the running web app.
 */
public class TimerServiceTest {
    /**
     * All three are replaced on each startApp call, so after a restart they refer to the new
     * server, connection and consumer.
     */
    private Server server;
    private javax.jms.Connection broker;
    private MessageConsumer events;

    @Before
    public void start() throws Exception {
        // Cleared before the app starts; the row counts below expect no timers left from earlier
        // runs.
        IO.delete(new File("target/h2"));
        startApp();
        assertEquals(200, send("timer_start", null, null).getCodeNumber());
    }

    /**
     * Kept apart from start so the restart test can bring the app back without clearing target/h2
     * and without sending timer_start.
     */
    private void startApp() throws Exception {
        server = startServer(0);
        broker = connectToBroker();
        events = openEventQueue(broker);
    }

    @After
    public void stop() throws Exception {
        // the service's handler and its Scheduler outlive this embedded server (their classes
        // are the test's): stop that Scheduler, as the web app's shutdown does
        send("timer_pause", null, null);
        broker.close();
        server.stop();
    }

    /**
     * Waits up to timeout ms and gives null when nothing arrives; a message that is not an
     * ObjectMessage holding a BPMEvent fails the cast.
     */
    private BPMEvent nextEvent(long timeout) throws Exception {
        Message message = events.receive(timeout);
        return message == null ? null : (BPMEvent) ((ObjectMessage) message).getObject();
    }

    private int storedTimers() throws Exception {
        // The JNDI lookup runs on this thread, whose context class loader startServer set to the
        // web app's.
        Connection c = ((DataSource) new InitialContext().lookup("bpm/jdbc/BPMDS")).getConnection();
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM ScheduledTimer");
        rs.next();
        int n = rs.getInt(1);
        c.close();
        return n;
    }

    @Test
    public void repeatingTimerSendsItsEventToTheQueue() throws Exception {
        // First due 1 s after the add, then every 1 s; with repeatCount 3 the test expects exactly
        // three events, no fourth, and the stored row gone after the last.
        TimerSpec spec = timerSpec("reminder", "+1s");
        spec.setRepeatExpression("+1s");
        spec.setRepeatCount(3);
        ServiceResponseObj added = send("timer_add", "timerSpec", spec);
        assertEquals(200, added.getCodeNumber());
        assertNotNull(added.getReturnValue("timerId", String.class));
        assertEquals(1, storedTimers());

        long last = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            BPMEvent event = nextEvent(5000);
            assertNotNull("event " + (i + 1) + " did not arrive", event);
            long now = System.currentTimeMillis();
            // Each gap must exceed 700 ms, which leaves slack under the 1 s interval; the first
            // gap is measured from just after the add.
            assertTrue("event " + (i + 1) + " came too early", now - last > 700);
            last = now;
            assertEquals("reminder", event.getEventName());
            assertEquals("TimerExample", event.getEventSource());
            assertEquals("42", event.getEventAttributes().get("orderId"));
            assertEquals("node-1", event.getScopeNodeId().getId());
        }
        assertNull("the timer went off a fourth time", nextEvent(2000));
        assertEquals(0, storedTimers());
    }

    @Test
    public void removedTimerNeverGoesOff() throws Exception {
        ServiceResponseObj added = send("timer_add", "timerSpec", timerSpec("cancelled", "+1s"));
        assertEquals(200, send("timer_remove", "timerId", added.getReturnValue("timerId", String.class)).getCodeNumber());
        assertNull(nextEvent(2500));
        assertEquals(0, storedTimers());
    }

    @Test
    public void dueTimerGoesOffAfterARestart() throws Exception {
        // Due 2 s after the add; the restart and the 2.5 s wait put it past due, yet it must not
        // fire until timer_start is sent again.
        send("timer_add", "timerSpec", timerSpec("afterRestart", "+2s"));
        stop();
        startApp();
        assertNull("went off before timer_start", nextEvent(2500));
        send("timer_start", null, null);
        BPMEvent event = nextEvent(5000);
        assertNotNull(event);
        assertEquals("afterRestart", event.getEventName());
    }

    @Test
    public void isStartedFollowsStartAndPause() {
        assertEquals(Boolean.TRUE, send("timer_is_started", null, null).getReturnValue("isStarted", Boolean.class));
        assertEquals(200, send("timer_pause", null, null).getCodeNumber());
        assertEquals(Boolean.FALSE, send("timer_is_started", null, null).getReturnValue("isStarted", Boolean.class));
    }

    @Test
    public void badRepeatExpressionDoesNotStopTheScheduler() throws Exception {
        TimerSpec spec = timerSpec("badRepeat", "+1s");
        // An unparsable repeat expression: the first firing still arrives, and a timer added
        // afterwards must fire too.
        spec.setRepeatExpression("+5x");
        spec.setRepeatCount(2);
        send("timer_add", "timerSpec", spec);
        assertEquals("badRepeat", nextEvent(5000).getEventName());
        send("timer_add", "timerSpec", timerSpec("next", "+1s"));
        BPMEvent event = nextEvent(5000);
        assertNotNull("the scheduler stopped after the bad repeat", event);
        assertEquals("next", event.getEventName());
    }

    @Test
    public void badRequestsFail() {
        assertEquals(404, send("timer_add", null, null).getCodeNumber());
        assertEquals(404, send("timer_add", "timerSpec", timerSpec("bad", "+5x")).getCodeNumber());
        assertEquals(404, send("timer_remove", null, null).getCodeNumber());
        assertEquals(404, send("timer_remove", "timerId", "").getCodeNumber());
        // Here timer_pause_timer answers 501, an unknown command 405, and an unknown service 404.
        assertEquals(501, send("timer_pause_timer", null, null).getCodeNumber());
        assertEquals(405, send("timer_unknown", null, null).getCodeNumber());
        assertEquals(404, new ServiceRequestObj("timer_ping", "").send("NoSuchService").getCodeNumber());
    }
}
