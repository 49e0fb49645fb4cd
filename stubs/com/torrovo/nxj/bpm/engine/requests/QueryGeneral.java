/* STAND-IN (stubs/): the BPM engine's QueryGeneral request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class QueryGeneral extends BPMRequest {
}
