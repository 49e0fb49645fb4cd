/* STAND-IN (stubs/): the BPM engine's GetOperandIdsByLabelAndValue request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class GetOperandIdsByLabelAndValue extends BPMRequest {
}
