/* STAND-IN (stubs/): the BPM engine's QueryProcesses request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class QueryProcesses extends BPMRequest {
}
