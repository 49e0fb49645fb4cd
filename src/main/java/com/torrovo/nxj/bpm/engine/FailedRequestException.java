package com.torrovo.nxj.bpm.engine;

/**
 * Thrown when a request to the engine fails; carries the response code.
 */
public class FailedRequestException extends Exception {
    protected int codeNumber;

    public FailedRequestException(int codeNumber, String message) {
        super(message);
        this.codeNumber = codeNumber;
    }

    public FailedRequestException(int codeNumber, String message, Throwable cause) {
        super(message, cause);
        this.codeNumber = codeNumber;
    }

    public int getCodeNumber() {
        return codeNumber;
    }

    /**
     * @return the message, followed by the cause's message when there is one.
     */
    public String getDebugInfo() {
        Throwable cause = getCause();
        return cause == null ? getMessage() : getMessage() + cause.getMessage();
    }
}
