/*
 * STAND-IN (stubs/): the BPM engine's request, which the XML front desk
 * configures from the request XML, sends and turns back into response XML.
 * The process engine behind it (process objects, statuses, locks, ACLs,
 * queries, directory, sign-in) is not in these sources.  This stand-in does
 * no engine work: it answers 200 with what it was handed, its class, the
 * request's parameters and the mappers the front desk gave it.
 */
package com.torrovo.nxj.bpm.engine.requests;

import com.torrovo.nxj.bpm.engine.BPMResponse;
import com.torrovo.nxj.bpm.engine.XMLBPMResponse;
import com.torrovo.nxj.bpm.engine.frontDesk.FrontDeskIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.frontDesk.FrontDeskLabelPathToIdMapperAndCreator;
import com.torrovo.nxj.bpm.xml.XMLObject;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public abstract class BPMRequest {
    protected Element parameters;
    protected FrontDeskLabelPathToIdMapperAndCreator requestMapper;

    public void configureFromXML(XMLObject requestXML, FrontDeskLabelPathToIdMapperAndCreator mapper) {
        parameters = requestXML.toElement().getChild("parameters");
        requestMapper = mapper;
    }

    public BPMResponse send() {
        return new BPMResponse(200, null);
    }

    public XMLObject createResponseXML(BPMResponse response, FrontDeskIdToLabelPathMapper responseMapper) {
        Element root = new XMLBPMResponse(response.getCodeNumber(), response.getDebugInfo()).toElement();
        Element request = new Element("request").setAttribute("class", getClass().getName());
        if (requestMapper != null) {
            request.addContent(new Element("request_mapper")
                .setAttribute("definitions_only", String.valueOf(requestMapper.isDefinitionsOnly())));
        }
        if (responseMapper != null) {
            request.addContent(new Element("response_mapper"));
        }
        request.addContent((Element) parameters.clone());
        root.addContent(request);
        return new XMLObject(new XMLOutputter().outputString(root));
    }
}
