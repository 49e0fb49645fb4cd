package com.torrovo.nxj.bpm.engine;

import java.io.Serializable;

/**
 * The id of an object of the BPM engine, such as the scope node of an event.
 */
public class BPMObjectId implements Serializable {
    protected String id;

    public BPMObjectId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return id;
    }
}
