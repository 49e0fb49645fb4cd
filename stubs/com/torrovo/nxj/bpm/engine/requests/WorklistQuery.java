/* STAND-IN (stubs/): the BPM engine's WorklistQuery request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class WorklistQuery extends BPMRequest {
}
