/* STAND-IN (stubs/): the BPM engine's RemoveStatus request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class RemoveStatus extends BPMRequest {
}
