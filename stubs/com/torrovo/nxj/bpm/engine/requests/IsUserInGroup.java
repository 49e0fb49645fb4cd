/* STAND-IN (stubs/): the BPM engine's IsUserInGroup request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class IsUserInGroup extends BPMRequest {
}
