/* STAND-IN (stubs/): the BPM engine's Get request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class Get extends BPMRequest {
}
