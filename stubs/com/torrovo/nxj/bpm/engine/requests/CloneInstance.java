/* STAND-IN (stubs/): the BPM engine's CloneInstance request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class CloneInstance extends BPMRequest {
}
