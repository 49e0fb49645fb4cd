/* STAND-IN (stubs/): the BPM engine's Start request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class Start extends BPMRequest {
}
