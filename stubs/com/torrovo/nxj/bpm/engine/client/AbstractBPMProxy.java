/*
 * STAND-IN (stubs/): the client proxy of the BPM engine, through which
 * process definitions are deployed.  The engine is not in these sources.
 */
package com.torrovo.nxj.bpm.engine.client;

import java.io.IOException;

public abstract class AbstractBPMProxy {
    protected String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Deploy the named process definition files of the folder.
     * @param server the engine to deploy to, or null for this one
     */
    public abstract void deploy(String server, String directory, String[] fileNames) throws IOException;
}
