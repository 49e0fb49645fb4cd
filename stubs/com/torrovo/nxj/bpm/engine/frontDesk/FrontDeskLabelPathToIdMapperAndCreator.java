/*
 * STAND-IN (stubs/): the BPM engine's mapper that turns the label paths of a
 * request into object ids, creating the objects unless definitions only are
 * asked for.  The engine is not in these sources; this stand-in only keeps
 * the setting, for BPMRequest to report.
 */
package com.torrovo.nxj.bpm.engine.frontDesk;

public class FrontDeskLabelPathToIdMapperAndCreator {
    protected boolean definitionsOnly;

    public void setDefinitionsOnly(boolean definitionsOnly) {
        this.definitionsOnly = definitionsOnly;
    }

    public boolean isDefinitionsOnly() {
        return definitionsOnly;
    }
}
