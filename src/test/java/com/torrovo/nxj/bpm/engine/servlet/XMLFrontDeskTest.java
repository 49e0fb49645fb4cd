/*
 * Fills target/unify/BPM/designer/examples with a flag file and three others, captures the
 * messages of EJBBPMProxy's logger, starts the web app once for the class, and posts request XML
 * to /XMLFrontDesk over HTTP. BPMRequest answers 200 with an element naming its class, its
 * parameters and the mappers it was given. The tests therefore check which request class and
 * mappers each request type leads to, the codes of malformed requests, and that only the .xml
 * examples are deployed, once.
 */
package com.torrovo.nxj.bpm.engine.servlet;

import static org.junit.Assert.*;

import com.torrovo.nxj.bpm.engine.client.EJBBPMProxy;
import com.torrovo.nxj.bpm.example.TimerExample;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.IO;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The XML front desk in the running web app, and the deployment of the
 * example processes when it starts.
 */
public class XMLFrontDeskTest {
    private static final File EXAMPLES = new File("target/unify/BPM/designer/examples");
    /**
     * Filled by the handler added in start with every message from EJBBPMProxy's logger;
     * EJBBPMProxy.deploy logs one line per file, naming it.
     */
    private static final List deployed = new ArrayList();
    private static final Logger proxyLog = Logger.getLogger(EJBBPMProxy.class.getName());
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        // Added before the server starts so the deploys done during startup are caught.
        proxyLog.addHandler(new Handler() {
            public void publish(LogRecord record) { deployed.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        IO.delete(EXAMPLES);
        EXAMPLES.mkdirs();
        // One flag file, two .xml definitions and one .txt file, each holding "<process/>"; the
        // last test expects only the two .xml files deployed and the flag removed.
        String[] files = { "deployExamples.flag", "order.xml", "invoice.xml", "notes.txt" };
        for (int i = 0; i < files.length; i++) {
            Files.write(new File(EXAMPLES, files[i]).toPath(), "<process/>".getBytes(StandardCharsets.UTF_8));
        }
        server = TimerExample.startServer(0);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static Element post(String body) throws Exception {
        // startServer(0) binds any free port, so the real one is read from the first connector.
        int port = ((NetworkConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/XMLFrontDesk").openConnection();
        // With no body the request goes out as a GET; writing a body makes it a POST.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The reply is parsed as XML whatever the outcome, and getInputStream throws on an HTTP
        // error status, so error codes must come back inside the XML.
        return new SAXBuilder().build(c.getInputStream()).getRootElement();
    }

    private static String code(String body) throws Exception {
        return post(body).getChildText("code");
    }

    private static String request(String type, String parameters) {
        return "<request><request_type>" + type + "</request_type>" + parameters + "</request>";
    }

    @Test
    public void createIsAnsweredWithBothMappers() throws Exception {
        // definitions_only reaches the request mapper as true, and Create also gets a response
        // mapper.
        Element response = post(request("process_command_create", "<parameters><definitions_only/></parameters>"));
        assertEquals("200", response.getChildText("code"));
        Element handled = response.getChild("request");
        assertEquals("com.torrovo.nxj.bpm.engine.requests.Create", handled.getAttributeValue("class"));
        assertEquals("true", handled.getChild("request_mapper").getAttributeValue("definitions_only"));
        assertNotNull(handled.getChild("response_mapper"));
    }

    @Test
    public void getWithIdReferencesHasNoResponseMapper() throws Exception {
        Element handled = post(request("process_object_get", "<parameters><use_id_object_references/></parameters>")).getChild("request");
        assertEquals("com.torrovo.nxj.bpm.engine.requests.Get", handled.getAttributeValue("class"));
        assertNull(handled.getChild("request_mapper"));
        assertNull(handled.getChild("response_mapper"));
    }

    @Test
    public void worklistQueryReachesWorklistQuery() throws Exception {
        Element handled = post(request("process_object_query", "<parameters><query><worklist_query/></query></parameters>")).getChild("request");
        assertEquals("com.torrovo.nxj.bpm.engine.requests.WorklistQuery", handled.getAttributeValue("class"));
    }

    @Test
    public void badRequestsAreAnsweredWithTheirCodes() throws Exception {
        // Non-XML and a bodiless GET give 407; a missing request_type 400; an unknown type 405;
        // missing parameters 400; a query with no query element 404; an unknown query kind 405.
        assertEquals("407", code("not xml"));
        assertEquals("407", code(null));
        assertEquals("400", code("<request><parameters/></request>"));
        assertEquals("405", code(request("process_command_fly", "<parameters/>")));
        assertEquals("400", code(request("process_command_start", "")));
        assertEquals("404", code(request("process_object_query", "<parameters/>")));
        assertEquals("405", code(request("process_object_query", "<parameters><query><other/></query></parameters>")));
    }

    @Test
    public void examplesAreDeployedOnce() throws Exception {
        assertFalse(new File(EXAMPLES, "deployExamples.flag").exists());
        assertEquals(2, deployed.size());
        assertTrue(deployed.toString(), deployed.toString().contains("order.xml") && deployed.toString().contains("invoice.xml"));
        // The restart reuses the folder, whose flag file is gone, so no further deploy messages
        // arrive.
        server.stop();
        server = TimerExample.startServer(0);
        assertEquals(2, deployed.size());
    }
}
