/* STAND-IN (stubs/): the BPM engine's SetObjects request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class SetObjects extends BPMRequest {
}
