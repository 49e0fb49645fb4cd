/* STAND-IN (stubs/): the BPM engine's AddStatus request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class AddStatus extends BPMRequest {
}
