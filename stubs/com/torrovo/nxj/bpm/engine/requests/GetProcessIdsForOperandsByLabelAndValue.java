/* STAND-IN (stubs/): the BPM engine's GetProcessIdsForOperandsByLabelAndValue request; see BPMRequest. */
package com.torrovo.nxj.bpm.engine.requests;

public class GetProcessIdsForOperandsByLabelAndValue extends BPMRequest {
}
