package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when a TimerSpec can't be built from its XML.
 */
public class TimerSpecConstructionException extends Exception {
    public TimerSpecConstructionException(String message, Throwable cause) {
        super(message, cause);
    }
}
