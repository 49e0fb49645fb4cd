/* STAND-IN (stubs/): the BPM engine's Unlock request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class Unlock extends BPMRequest {
}
