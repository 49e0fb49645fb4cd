/* STAND-IN (stubs/): the BPM engine's Stop request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class Stop extends BPMRequest {
}
