/*
 * Turns a TimerSpec into one XML string that TimerSpecBuilder parses back, using shared name
 * constants for every element and attribute. The event becomes an element with its name, source
 * and scope node as attributes and its map as child elements; the other fields become children of
 * the root. Null values are left out entirely rather than written empty, so the builder can tell
 * absent from empty.
 */
package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Writes a TimerSpec, with its event, as XML; TimerSpecBuilder reads it back.
 * Dates are written as milliseconds, event attributes as text (a null value
 * as an empty attribute marked null="true").
 */
public class TimerSpecOutputter {
    /**
     * TimerSpecBuilder reads these same names, so renaming one changes the format, and XML already
     * written under the old name would no longer be read.
     */
    public static final String TIMER_SPEC = "timer_spec";
    public static final String EVENT = "event";
    public static final String NAME = "name";
    public static final String SOURCE = "source";
    public static final String SCOPE_NODE_ID = "scope_node_id";
    public static final String ATTRIBUTES = "attributes";
    public static final String ATTRIBUTE = "attribute";
    public static final String NULL = "null";
    public static final String SCHEDULE_DATE = "schedule_date";
    public static final String SCHEDULE_EXPRESSION = "schedule_expression";
    public static final String END_DATE = "end_date";
    public static final String END_EXPRESSION = "end_expression";
    public static final String REPEAT_COUNT = "repeat_count";
    public static final String REPEAT_EXPRESSION = "repeat_expression";
    public static final String CALENDAR = "calendar";

    public String outputString(TimerSpec spec) {
        Element root = new Element(TIMER_SPEC);
        BPMEvent event = spec.getEvent();
        if (event != null) {
            Element e = new Element(EVENT);
            setAttribute(e, NAME, event.getEventName());
            setAttribute(e, SOURCE, event.getEventSource());
            // Skipped when null, so the builder finds no attribute and gives a null scope node.
            if (event.getScopeNodeId() != null) {
                setAttribute(e, SCOPE_NODE_ID, event.getScopeNodeId().getId());
            }
            Map attributes = event.getEventAttributes();
            // A null map writes no list; an empty map writes an empty list.
            if (attributes != null) {
                Element list = new Element(ATTRIBUTES);
                for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    Element a = new Element(ATTRIBUTE);
                    // Keys and values go through String.valueOf, so a value that is not a String
                    // is read back in its string form.
                    a.setAttribute(NAME, String.valueOf(entry.getKey()));
                    // A null value is marked null="true" and gets no text, because empty text
                    // alone would read back as "".
                    if (entry.getValue() == null) {
                        a.setAttribute(NULL, "true");
                    } else {
                        a.setText(String.valueOf(entry.getValue()));
                    }
                    list.addContent(a);
                }
                e.addContent(list);
            }
            root.addContent(e);
        }
        addChild(root, SCHEDULE_DATE, spec.getScheduleDate());
        addChild(root, SCHEDULE_EXPRESSION, spec.getScheduleExpression());
        addChild(root, END_DATE, spec.getEndDate());
        addChild(root, END_EXPRESSION, spec.getEndExpression());
        // Always written, even when 0, since an int has no null case.
        addChild(root, REPEAT_COUNT, Integer.toString(spec.getRepeatCount()));
        addChild(root, REPEAT_EXPRESSION, spec.getRepeatExpression());
        addChild(root, CALENDAR, spec.getCalendar());
        // XMLOutputter escapes characters such as & and < in text, so a value like "42 & <more>"
        // comes back unchanged.
        return new XMLOutputter().outputString(root);
    }

    private static void setAttribute(Element e, String name, String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }

    private static void addChild(Element parent, String name, Object value) {
        if (value == null) {
            return;
        }
        // A Date is written as its getTime() milliseconds, for example new Date(5000L) gives
        // "5000"; any other value uses toString.
        String text = (value instanceof Date) ? Long.toString(((Date) value).getTime()) : value.toString();
        parent.addContent(new Element(name).setText(text));
    }
}
