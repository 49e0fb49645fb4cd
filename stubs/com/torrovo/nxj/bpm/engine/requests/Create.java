/* STAND-IN (stubs/): the BPM engine's Create request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class Create extends BPMRequest {
}
