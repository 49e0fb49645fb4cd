/*
 * Checked exception with an optional detail message, so callers must catch or declare it.
 */
package com.torrovo.nxj.bpm.engine.scheduling;

import java.io.Serializable;

public class SchedulingRequestException
extends Exception
implements Serializable {
    public SchedulingRequestException() {}
    public SchedulingRequestException(String message) {
        super(message);
    }
}
