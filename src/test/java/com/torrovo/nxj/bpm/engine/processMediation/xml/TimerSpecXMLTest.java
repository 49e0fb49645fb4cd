/*
 * Checks that a TimerSpec written by TimerSpecOutputter and read back by TimerSpecBuilder
 * describes the same timer by sameAs, for a full spec and for a minimal one. It also checks that
 * empty text yields no spec and that unparseable content fails.
 */
package com.torrovo.nxj.bpm.engine.processMediation.xml;

import static org.junit.Assert.*;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A TimerSpec is kept in the ScheduledTimer table as XML and read back.
 */
public class TimerSpecXMLTest {

    @Test
    public void timerSpecRoundTrips() throws Exception {
        Map attributes = new HashMap();
        // The & and < check that text escaping survives the round trip.
        attributes.put("orderId", "42 & <more>");
        TimerSpec spec = new TimerSpec();
        spec.setEvent(new BPMEvent("reminder", "test", attributes, new BPMObjectId("node-1")));
        spec.setScheduleDate(new Date(1000L));
        spec.setEndDate(new Date(5000L));
        spec.setEndExpression("+1d");
        spec.setRepeatCount(3);
        spec.setRepeatExpression("+2s");
        spec.setCalendar("workdays");
        TimerSpec read = new TimerSpecBuilder().build(new TimerSpecOutputter().outputString(spec));
        assertTrue(spec.sameAs(read));

        TimerSpec bare = new TimerSpec();
        // Null source, attributes and scope node check that absent values come back null rather
        // than empty.
        bare.setEvent(new BPMEvent("bare", null, null, null));
        bare.setScheduleExpression("+1s");
        assertTrue(bare.sameAs(new TimerSpecBuilder().build(new TimerSpecOutputter().outputString(bare))));
        // The two specs differ in schedule and event, so sameAs must tell them apart.
        assertFalse(bare.sameAs(read));
    }

    @Test
    public void emptyTextIsNoSpecAndBadTextFails() throws Exception {
        assertNull(new TimerSpecBuilder().build(""));
        try {
            // This XML is well formed but its repeat count is not a number; it must fail rather
            // than yield a spec with a count of 0.
            new TimerSpecBuilder().build("<timer_spec><repeat_count>x</repeat_count></timer_spec>");
            fail("built a spec with a bad repeat count");
        } catch (TimerSpecConstructionException e) {
            // expected
        }
    }
}
