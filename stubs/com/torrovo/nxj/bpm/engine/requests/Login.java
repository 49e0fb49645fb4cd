/* STAND-IN (stubs/): the BPM engine's Login request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class Login extends BPMRequest {
}
