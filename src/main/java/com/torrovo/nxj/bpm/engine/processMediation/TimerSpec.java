package com.torrovo.nxj.bpm.engine.processMediation;

import com.torrovo.nxj.bpm.engine.BPMEvent;

import java.io.Serializable;
import java.util.Date;

/**
 * A TimerSpec describes a timer of a process: the event it sends, when it
 * first goes off (a fixed date or a schedule expression), how often it repeats
 * and when it ends, and the calendar that limits when it may go off.
 */
public class TimerSpec implements Serializable {
    protected BPMEvent event;
    protected Date scheduleDate;
    protected String scheduleExpression;
    protected Date endDate;
    protected String endExpression;
    protected int repeatCount;
    protected String repeatExpression;
    protected String calendar;

    public BPMEvent getEvent() { return event; }
    public void setEvent(BPMEvent event) { this.event = event; }

    public Date getScheduleDate() { return scheduleDate; }
    public void setScheduleDate(Date scheduleDate) { this.scheduleDate = scheduleDate; }

    public String getScheduleExpression() { return scheduleExpression; }
    public void setScheduleExpression(String scheduleExpression) { this.scheduleExpression = scheduleExpression; }

    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }

    public String getEndExpression() { return endExpression; }
    public void setEndExpression(String endExpression) { this.endExpression = endExpression; }

    public int getRepeatCount() { return repeatCount; }
    public void setRepeatCount(int repeatCount) { this.repeatCount = repeatCount; }

    public String getRepeatExpression() { return repeatExpression; }
    public void setRepeatExpression(String repeatExpression) { this.repeatExpression = repeatExpression; }

    public String getCalendar() { return calendar; }
    public void setCalendar(String calendar) { this.calendar = calendar; }

    /**
     * @return true if that TimerSpec describes the same timer: the same
     *    schedule, repeat, end and calendar, and an event of the same name,
     *    source, attributes and scope node.
     */
    public boolean sameAs(TimerSpec that) {
        if (that == null) return false;
        if (!same(scheduleDate, that.getScheduleDate())) return false;
        if (!same(scheduleExpression, that.getScheduleExpression())) return false;
        if (!same(endDate, that.getEndDate())) return false;
        if (!same(endExpression, that.getEndExpression())) return false;
        if (repeatCount != that.getRepeatCount()) return false;
        if (!same(repeatExpression, that.getRepeatExpression())) return false;
        if (!same(calendar, that.getCalendar())) return false;
        BPMEvent other = that.getEvent();
        if (event == null || other == null) return event == other;
        return same(event.getEventName(), other.getEventName())
            && same(event.getEventSource(), other.getEventSource())
            && same(event.getEventAttributes(), other.getEventAttributes())
            && same(event.getScopeNodeId() == null ? null : event.getScopeNodeId().getId(),
                    other.getScopeNodeId() == null ? null : other.getScopeNodeId().getId());
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
