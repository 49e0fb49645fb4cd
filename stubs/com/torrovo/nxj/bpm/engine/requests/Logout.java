/* STAND-IN (stubs/): the BPM engine's Logout request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class Logout extends BPMRequest {
}
