/* STAND-IN (stubs/): the BPM engine's QueryProcessTree request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class QueryProcessTree extends BPMRequest {
}
