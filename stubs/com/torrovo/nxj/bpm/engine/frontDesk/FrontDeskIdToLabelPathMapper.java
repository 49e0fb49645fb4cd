/*
 * STAND-IN (stubs/): the BPM engine's mapper that turns the object ids of a
 * response into label paths.  The engine is not in these sources; BPMRequest
 * only reports whether it was handed one.
 */
package com.torrovo.nxj.bpm.engine.frontDesk;

public class FrontDeskIdToLabelPathMapper {
}
