/*
 * Base servlet that passes each request body as a string to a subclass's handleXMLRequest and
 * writes the returned text back as UTF-8 XML. On init it also deploys the example BPM processes
 * once. This happens when a flag file exists in the examples directory under the JNDI-configured
 * home: it obtains a system token from the authentication service, hands every .xml file name to
 * an EJB BPM proxy, then deletes the flag so later inits skip the step. Any failure there
 * propagates out of init as an IllegalStateException.
 */
package com.torrovo.nxj.bpm.servlet;

import com.torrovo.nxj.bpm.engine.client.AbstractBPMProxy;
import com.torrovo.nxj.bpm.engine.client.EJBBPMProxy;
import com.torrovo.nxj.bpm.engine.services.ServiceRequestObj;
import com.torrovo.nxj.bpm.engine.services.ServiceResponseObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class XMLServlet extends HttpServlet {

    @Override
    public void init(ServletConfig pConfig) throws ServletException {
        super.init(pConfig);

        try {
            InitialContext ctx = new InitialContext();
            String nxjHome = (String) ctx.lookup("java:comp/env/UNIFY_HOME");
            File examplesDir = new File(nxjHome + File.separator + "BPM" + File.separator + "designer" + File.separator
                    + "examples");
            File flag = new File(examplesDir, "deployExamples.flag");
            // The flag's presence means deployment is still pending, so its absence ends init
            // early.
            if (flag.exists() == false) {
                return; // already deployed
            }
            File[] files = examplesDir.listFiles();
            ArrayList<String> fileNames = new ArrayList<String>();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                // The suffix match is case-sensitive, and only bare names are collected; deploy
                // resolves them against examplesDir's path.
                if (fileName.endsWith(".xml")) {
                    fileNames.add(fileName);
                }
            }
            String[] fileNamesArray = fileNames.toArray(new String[0]);
            // Get SystemToken
            ServiceRequestObj request = new ServiceRequestObj("authentication_get_system_token", null);
            ServiceResponseObj response = request.send("AuthenticationService");
            if (response.failed()) {
                throw new IllegalStateException("Unable to deploy example BPM processes (response code="
                        + response.getCodeNumber() + ")");
            }
            String systemToken = (String) response.getReturnValue("authentication_token", String.class);
            // A null token is rejected here so the proxy is never used without authentication.
            if (systemToken == null) {
                throw new IllegalStateException("Unable to obtain system token");
            }
            AbstractBPMProxy bpmProxy = new EJBBPMProxy();
            bpmProxy.setAuthToken(systemToken);
            bpmProxy.deploy(null, examplesDir.getPath(), fileNamesArray);
            // Deletion of flag signals we should not deploy again
            boolean result = flag.delete();
            if (result == false) {
                throw new IllegalStateException("Unable to remove file: " + flag.getPath());
            }
        } catch (Exception e) {
            // This also wraps the IllegalStateExceptions thrown above, keeping each original as
            // the cause.
            IllegalStateException ise = new IllegalStateException("Unable to deploy example BPM processes");
            ise.initCause(e);
            throw ise;
        }

    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // GET carries no body, so implementations of handleXMLRequest must accept a null request.
        String requestString = null;

        String responseString = handleXMLRequest(requestString);

        response.setContentType("text/xml; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.print(responseString);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        InputStream dataIn = request.getInputStream();
        ByteArrayOutputStream requestBytes = new ByteArrayOutputStream();
        // The body is copied in reads of up to 4096 bytes until end of stream and decoded only
        // once at the end. Decoding whole, rather than per chunk, keeps multi-byte UTF-8
        // characters that straddle a chunk boundary intact.
        byte[] chunk = new byte[4096];
        int count;
        while ((count = dataIn.read(chunk)) != -1) {
            requestBytes.write(chunk, 0, count);
        }
        String requestString = new String(requestBytes.toByteArray(), "UTF8");

        String responseString = handleXMLRequest(requestString);

        response.setContentType("text/xml; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.print(responseString);
    }

    public abstract String handleXMLRequest(String pRequest);

}
