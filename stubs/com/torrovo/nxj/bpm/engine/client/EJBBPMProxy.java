/*
 * STAND-IN (stubs/): the EJB proxy of the BPM engine.  The engine and its
 * EJB deployment are not in these sources: deploy reads each named file and
 * logs it, and deploys nothing.
 */
package com.torrovo.nxj.bpm.engine.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EJBBPMProxy extends AbstractBPMProxy {
    private static Log log = LogFactory.getLog(EJBBPMProxy.class);

    public void deploy(String server, String directory, String[] fileNames) throws IOException {
        for (int i = 0; i < fileNames.length; i++) {
            byte[] definition = Files.readAllBytes(new File(directory, fileNames[i]).toPath());
            log.info("Deployed " + fileNames[i] + " (" + definition.length + " bytes)");
        }
    }
}
