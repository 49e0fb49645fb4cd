package com.torrovo.nxj.bpm.example;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.services.ServiceRequestObj;
import com.torrovo.nxj.bpm.engine.services.ServiceResponseObj;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The example: it does the BPM engine's part.  It runs the web app in an
 * embedded Jetty from src/main/webapp (web.xml and jetty-env.xml), asks the
 * timer service for a timer a few seconds ahead, prints the events that
 * arrive on the engine's event queue, and removes a second timer before it
 * is due.
 */
public class TimerExample {

    /**
     * Start the web app as mvn jetty:run does, on the given port (0: any).
     * The engine's calls run in the web app: this thread takes its class loader.
     */
    public static Server startServer(int port) throws Exception {
        // Drops any web app loader that an earlier call left on this thread, so a second start
        // does not begin inside a stopped web app's loader.
        Thread.currentThread().setContextClassLoader(TimerExample.class.getClassLoader());
        Server server = new Server(port);
        // EnvConfiguration and PlusConfiguration are what make Jetty read jetty-env.xml and bind
        // its JNDI entries; they must come after FragmentConfiguration.
        Configuration.ClassList.setServerDefault(server).addAfter(FragmentConfiguration.class.getName(),
            EnvConfiguration.class.getName(), PlusConfiguration.class.getName());
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        server.setHandler(webapp);
        server.start();
        // Only after start does the web app have its loader; later calls from this thread resolve
        // classes as the web app does.
        Thread.currentThread().setContextClassLoader(webapp.getClassLoader());
        return server;
    }

    /**
     * A JMS client of this machine on the engine's event queue.
     */
    public static MessageConsumer openEventQueue(Connection connection) throws Exception {
        // The connection delivers no messages until it is started.
        connection.start();
        // Not transacted: each message is acknowledged as soon as receive returns it.
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        return session.createConsumer(session.createQueue("bpm.events"));
    }

    public static Connection connectToBroker() throws Exception {
        // The broker must already be listening on this port; nothing here starts one.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://127.0.0.1:61616");
        // ActiveMQ refuses to deserialize an ObjectMessage whose classes are outside these
        // packages, so getObject on the events would fail without this list.
        factory.setTrustedPackages(Arrays.asList("com.torrovo.nxj.bpm.engine", "java.util", "org.quartz"));
        return factory.createConnection();
    }

    public static ServiceResponseObj send(String command, String parameter, Object value) {
        ServiceRequestObj request = new ServiceRequestObj(command, "");
        // A null parameter sends the command with no parameters at all.
        if (parameter != null) {
            request.setParameter(parameter, value);
        }
        ServiceResponseObj response = request.send("TimerService");
        System.out.println(command + " -> " + response);
        return response;
    }

    public static TimerSpec timerSpec(String eventName, String scheduleExpression) {
        Map attributes = new HashMap();
        attributes.put("orderId", "42");
        TimerSpec spec = new TimerSpec();
        spec.setEvent(new BPMEvent(eventName, "TimerExample", attributes, new BPMObjectId("node-1")));
        spec.setScheduleExpression(scheduleExpression);
        return spec;
    }

    public static void main(String[] args) throws Exception {
        Server server = startServer(8080);
        Connection connection = connectToBroker();
        MessageConsumer events = openEventQueue(connection);
        try {
            send("timer_start", null, null);

            // goes off in 3 s, then twice more 2 s apart
            TimerSpec reminder = timerSpec("reminder", "+3s");
            // With a count of 3 the reminder fires about 3 s, 5 s and 7 s after it is added.
            reminder.setRepeatExpression("+2s");
            reminder.setRepeatCount(3);
            send("timer_add", "timerSpec", reminder);

            // removed before it is due: it never arrives
            ServiceResponseObj added = send("timer_add", "timerSpec", timerSpec("cancelled", "+5s"));
            // The id comes from the timer_add response; the remove must reach the service within
            // the 5 s, or the event is sent anyway.
            send("timer_remove", "timerId", added.getReturnValue("timerId", String.class));

            long start = System.currentTimeMillis();
            Message message;
            // The loop ends after 10 s with no message, so about 17 s after the last timer was
            // added; any message that is not an ObjectMessage makes the cast throw.
            while ((message = events.receive(10000)) != null) {
                System.out.println("after " + (System.currentTimeMillis() - start) + " ms: "
                    + ((ObjectMessage) message).getObject());
            }
            System.out.println("no more events");
        } finally {
            // Runs on failure too; the connection is closed before the server stops.
            connection.close();
            server.stop();
        }
    }
}
