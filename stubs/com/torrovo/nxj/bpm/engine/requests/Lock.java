/* STAND-IN (stubs/): the BPM engine's Lock request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class Lock extends BPMRequest {
}
