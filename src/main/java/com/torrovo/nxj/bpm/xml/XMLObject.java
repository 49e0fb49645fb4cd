package com.torrovo.nxj.bpm.xml;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An XML text and the JDOM document parsed from it.
 */
public class XMLObject {
    protected String text;
    protected Document document;
    protected JDOMException jdomException;

    public XMLObject(String text) {
        this.text = text;
        if (text == null) {
            return;
        }
        try {
            document = new SAXBuilder().build(new StringReader(text));
        } catch (JDOMException e) {
            jdomException = e;
        } catch (IOException e) {
            jdomException = new JDOMException(e.getMessage(), e);
        }
    }

    /**
     * @return the root element, or null when the text is not XML.
     */
    public Element toElement() {
        return document == null ? null : document.getRootElement();
    }

    /**
     * @return why the text could not be parsed, or null.
     */
    public JDOMException getJDOMException() {
        return jdomException;
    }

    public String prettyString() {
        return document == null ? text : new XMLOutputter(Format.getPrettyFormat()).outputString(document);
    }

    public String toString() {
        return text;
    }
}
