package com.torrovo.nxj.bpm.engine.services;

import com.torrovo.nxj.bpm.i18n.EngineMsg;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*-----

Class:      ServiceRequestObj

Description:
    A command for one of the engine's services, with its named parameters.
    send(serviceName) hands it to the service of that name in this package,
    whose static handleRequest(ServiceRequestObj) answers it.

----- */


public class ServiceRequestObj implements Serializable {
    /* ----- Logging ----- */
    private static Log log =
        LogFactory.getLog(ServiceRequestObj.class);

    protected String command;
    protected String token;
    protected Map parameters = new HashMap();

    /*-----
        command - what the service is asked to do
        token - the authentication token of the caller
    ----- */
    public ServiceRequestObj(String command, String token) {
        this.command = command;
        this.token = token;
    }

    public String getCommand() {
        return command;
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /*-----
        Return the named parameter, or null when it is missing or not of the
        given type.
    ----- */
    public Object getParameter(String name, Class type) {
        Object value = parameters.get(name);
        return type.isInstance(value) ? value : null;
    }

    /*-----
        Send this request to the named service and return its answer: 404 when
        there is no such service, 500 when the service failed.
    ----- */
    public ServiceResponseObj send(String serviceName) {
        Method handler;
        try {
            Class service = Class.forName(getClass().getPackage().getName() + "." + serviceName);
            handler = service.getMethod("handleRequest", new Class[] { ServiceRequestObj.class });
        } catch (Exception e) {
            return new ServiceResponseObj(404, "No service named " + serviceName, e);
        }
        try {
            return (ServiceResponseObj) handler.invoke(null, new Object[] { this });
        } catch (InvocationTargetException e) {
            log.error(EngineMsg.getMessage("error_service_fmt", new Object[] { serviceName, command }), e.getTargetException());
            return new ServiceResponseObj(500, e.getTargetException());
        } catch (IllegalAccessException e) {
            return new ServiceResponseObj(500, e);
        }
    }

    public String toString() {
        return command + " " + parameters;
    }
}
