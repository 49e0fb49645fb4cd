package com.torrovo.nxj.bpm.engine.services;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/*-----

Class:      ServiceResponseObj

Description:
    The answer of a service: a code (200 when the command succeeded), a
    message and the named values it returns.

----- */


public class ServiceResponseObj implements Serializable {
    protected int codeNumber = 200;
    protected String message;
    protected Map returnValues = new HashMap();

    public ServiceResponseObj() {}

    public ServiceResponseObj(int codeNumber) {
        this.codeNumber = codeNumber;
    }

    public ServiceResponseObj(int codeNumber, String message) {
        this.codeNumber = codeNumber;
        this.message = message;
    }

    public ServiceResponseObj(int codeNumber, Throwable t) {
        this(codeNumber, t.toString());
    }

    public ServiceResponseObj(int codeNumber, String message, Throwable t) {
        this(codeNumber, message + ": " + t);
    }

    public boolean failed() {
        return codeNumber < 200 || codeNumber >= 300;
    }

    public int getCodeNumber() {
        return codeNumber;
    }

    public void setCodeNumber(int codeNumber) {
        this.codeNumber = codeNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setReturnValue(String name, Object value) {
        returnValues.put(name, value);
    }

    /*-----
        Return the named value, or null when it is missing or not of the
        given type.
    ----- */
    public Object getReturnValue(String name, Class type) {
        Object value = returnValues.get(name);
        return type.isInstance(value) ? value : null;
    }

    public String toString() {
        return codeNumber + (message == null ? "" : " " + message) + " " + returnValues;
    }
}
