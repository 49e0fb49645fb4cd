/*
 * Builds a JDOM response element from the engine's code and debug text, which a request can extend
 * with its results, and serializes that element for output.
 */
package com.torrovo.nxj.bpm.engine;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * A BPMResponse written as XML:
 * &lt;response&gt;&lt;code&gt;405&lt;/code&gt;&lt;debug_info&gt;...&lt;/debug_info&gt;&lt;/response&gt;
 */
public class XMLBPMResponse extends BPMResponse {

    public XMLBPMResponse(int codeNumber, String debugInfo) {
        super(codeNumber, debugInfo);
    }

    /**
     * The debug text is the throwable's toString, its class name and message, with no stack trace.
     */
    public XMLBPMResponse(int codeNumber, Throwable t) {
        super(codeNumber, t.toString());
    }

    /**
     * @return the response element, to which a request may add its results.
     */
    public Element toElement() {
        Element response = new Element("response");
        response.addContent(new Element("code").setText(Integer.toString(codeNumber)));
        // A null debug text leaves out debug_info, so the element holds only the code.
        if (debugInfo != null) {
            response.addContent(new Element("debug_info").setText(debugInfo));
        }
        return response;
    }

    public String toString() {
        return new XMLOutputter().outputString(toElement());
    }
}
