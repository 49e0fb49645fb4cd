package com.torrovo.nxj.bpm.engine;

/**
 * The answer of the engine to a request: a code (200 when it succeeded) and
 * what the engine says of it.
 */
public class BPMResponse {
    protected int codeNumber;
    protected String debugInfo;

    public BPMResponse(int codeNumber, String debugInfo) {
        this.codeNumber = codeNumber;
        this.debugInfo = debugInfo;
    }

    public int getCodeNumber() {
        return codeNumber;
    }

    public String getDebugInfo() {
        return debugInfo;
    }
}
