/* STAND-IN (stubs/): the BPM engine's GetUser request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class GetUser extends BPMRequest {
}
