/*
 * Parses the XML written by TimerSpecOutputter back into a TimerSpec, looking up every element and
 * attribute by the outputter's name constants so the two classes keep the same format. Null or
 * empty text means no spec and gives null. Any parse or number error is wrapped in a
 * TimerSpecConstructionException that carries the text it failed on.
 */
package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Builds a TimerSpec from the XML that TimerSpecOutputter writes.
 */
public class TimerSpecBuilder {

    /**
     * @return the TimerSpec, or null for "" (a missing spec).
     */
    public TimerSpec build(String xml) throws TimerSpecConstructionException {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        try {
            Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
            TimerSpec spec = new TimerSpec();
            Element e = root.getChild(TimerSpecOutputter.EVENT);
            // With no event element the spec keeps a null event; the outputter writes no event
            // element when the event is null.
            if (e != null) {
                Map attributes = null;
                Element list = e.getChild(TimerSpecOutputter.ATTRIBUTES);
                // A missing attributes element leaves the map null, while an empty one gives an
                // empty HashMap, so both null and empty maps survive a round trip.
                if (list != null) {
                    attributes = new HashMap();
                    for (Iterator i = list.getChildren(TimerSpecOutputter.ATTRIBUTE).iterator(); i.hasNext();) {
                        Element a = (Element) i.next();
                        // An attribute marked null="true" reads back as a null value; otherwise
                        // its text is the value, which is "" for an empty element, so every value
                        // comes back as a String.
                        attributes.put(a.getAttributeValue(TimerSpecOutputter.NAME),
                            a.getAttribute(TimerSpecOutputter.NULL) == null ? a.getText() : null);
                    }
                }
                // The scope node id is optional; when the attribute is absent the event gets a
                // null BPMObjectId, not one wrapping null.
                String scopeNodeId = e.getAttributeValue(TimerSpecOutputter.SCOPE_NODE_ID);
                spec.setEvent(new BPMEvent(e.getAttributeValue(TimerSpecOutputter.NAME),
                    e.getAttributeValue(TimerSpecOutputter.SOURCE), attributes,
                    scopeNodeId == null ? null : new BPMObjectId(scopeNodeId)));
            }
            // getChildText returns null for a missing child, so each absent field stays null in
            // the spec.
            spec.setScheduleDate(date(root.getChildText(TimerSpecOutputter.SCHEDULE_DATE)));
            spec.setScheduleExpression(root.getChildText(TimerSpecOutputter.SCHEDULE_EXPRESSION));
            spec.setEndDate(date(root.getChildText(TimerSpecOutputter.END_DATE)));
            spec.setEndExpression(root.getChildText(TimerSpecOutputter.END_EXPRESSION));
            String count = root.getChildText(TimerSpecOutputter.REPEAT_COUNT);
            // The outputter always writes repeat_count, so this is skipped only for other XML,
            // which leaves the count at 0. Text such as "x" throws NumberFormatException, which
            // the catch below wraps.
            if (count != null) {
                spec.setRepeatCount(Integer.parseInt(count));
            }
            spec.setRepeatExpression(root.getChildText(TimerSpecOutputter.REPEAT_EXPRESSION));
            spec.setCalendar(root.getChildText(TimerSpecOutputter.CALENDAR));
            return spec;
        } catch (Exception e) {
            throw new TimerSpecConstructionException("Couldn't build a TimerSpec from " + xml, e);
        }
    }

    /**
     * Dates are stored as epoch milliseconds, so "1000" becomes one second after the epoch; text
     * that is not a number throws and ends in the wrapped exception.
     */
    private static Date date(String millis) {
        return millis == null ? null : new Date(Long.parseLong(millis));
    }
}
