/* STAND-IN (stubs/): the BPM engine's QueryAllObjects request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class QueryAllObjects extends BPMRequest {
}
