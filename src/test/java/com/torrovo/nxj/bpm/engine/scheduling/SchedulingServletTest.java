/*
 * Starts the example web app in Jetty once for each scheduling module and checks the servlet's
 * reply. It then checks that the basic module's Scheduler is bound in JNDI and that its request
 * handler answers ping under both settings of the workaround property. The tests choose settings
 * by editing the Properties from BPMProperties, which works because that class caches one instance
 * per file and hands the same one to every caller, the web app included.
 */
package com.torrovo.nxj.bpm.engine.scheduling;

import static org.junit.Assert.*;

import com.torrovo.nxj.bpm.engine.BPMProperties;
import com.torrovo.nxj.bpm.engine.scheduling.basic.BasicSchedulingModule;
import com.torrovo.nxj.bpm.engine.scheduling.basic.RequestHandler;
import com.torrovo.nxj.bpm.engine.scheduling.basic.Scheduler;
import com.torrovo.nxj.bpm.engine.scheduling.quartz.QuartzSchedulingModule;
import com.torrovo.nxj.bpm.engine.scheduling.stub.StubSchedulingModule;
import com.torrovo.nxj.bpm.example.TimerExample;

import java.net.URL;
import java.util.Properties;

import javax.naming.InitialContext;

import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.IO;
import org.junit.Test;

/**
 * The web app starts the thread manager of the configured module.
 */
public class SchedulingServletTest {

    /**
     * The port is read from the server's first connector rather than fixed, so this works with
     * whatever port the server got; trim drops any trailing line break from the reply.
     */
    private static String getServlet(Server server) throws Exception {
        int port = ((NetworkConnector) server.getConnectors()[0]).getLocalPort();
        return IO.toString(new URL("http://127.0.0.1:" + port + "/SchedulingServlet").openStream()).trim();
    }

    @Test
    public void eachModuleStartsWithTheWebApp() throws Exception {
        Properties props = BPMProperties.getProperties("TimerService.properties");
        Class[] modules = { BasicSchedulingModule.class, QuartzSchedulingModule.class, StubSchedulingModule.class };
        for (int i = 0; i < modules.length; i++) {
            // Set before startServer, so the server started next picks up this module.
            props.setProperty("scheduling.module", modules[i].getName());
            Server server = TimerExample.startServer(0);
            try {
                assertEquals(modules[i].getName(), "SchedulingThreadManager has been started in this servlet.", getServlet(server));
            } finally {
                // Stopping in finally frees the server before the next module starts, even when
                // the assertion fails.
                server.stop();
            }
        }
    }

    @Test
    public void basicRequestHandlerFindsTheScheduler() throws Exception {
        Properties props = BPMProperties.getProperties("TimerService.properties");
        props.setProperty("scheduling.module", BasicSchedulingModule.class.getName());
        Server server = TimerExample.startServer(0);
        try {
            assertTrue(new InitialContext().lookup("bpm/Scheduler") instanceof Scheduler);
            String[] workaround = { "false", "true" };
            for (int i = 0; i < workaround.length; i++) {
                props.setProperty("use.websphere.workaround", workaround[i]);
                RequestHandler handler = new RequestHandler();
                // A new handler is made and initialised for each value, and its ping must answer
                // 200 under both.
                handler.init(null);
                assertEquals("workaround " + workaround[i], 200, handler.ping(null).getCodeNumber());
            }
        } finally {
            // The cached Properties are shared with every other test in the same JVM, so the
            // workaround is put back to "false" here.
            props.setProperty("use.websphere.workaround", "false");
            server.stop();
        }
    }
}
