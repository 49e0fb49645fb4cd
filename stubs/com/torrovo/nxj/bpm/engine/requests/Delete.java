/* STAND-IN (stubs/): the BPM engine's Delete request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class Delete extends BPMRequest {
}
