/* STAND-IN (stubs/): the BPM engine's SetACL request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class SetACL extends BPMRequest {
}
