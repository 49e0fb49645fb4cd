package com.torrovo.nxj.bpm.engine;

import java.io.Serializable;
import java.util.Map;

/**
 * An event sent to the BPM engine, such as the expiry of a timer.
 */
public class BPMEvent implements Serializable {
    protected String eventName;
    protected String eventSource;
    protected Map eventAttributes;
    protected BPMObjectId scopeNodeId;

    /**
     * @param name the name of the event
     * @param source what sent the event
     * @param attributes the event's attributes by name
     * @param scopeNodeId the node of the process the event is meant for
     */
    public BPMEvent(String name, String source, Map attributes, BPMObjectId scopeNodeId) {
        this.eventName = name;
        this.eventSource = source;
        this.eventAttributes = attributes;
        this.scopeNodeId = scopeNodeId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventSource() {
        return eventSource;
    }

    public Map getEventAttributes() {
        return eventAttributes;
    }

    public BPMObjectId getScopeNodeId() {
        return scopeNodeId;
    }

    public String toString() {
        return "BPMEvent " + eventName + " from " + eventSource + " for " + scopeNodeId + " " + eventAttributes;
    }
}
