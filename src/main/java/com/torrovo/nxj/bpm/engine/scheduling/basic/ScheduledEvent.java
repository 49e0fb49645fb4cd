package com.torrovo.nxj.bpm.engine.scheduling.basic;

import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import java.io.Serializable;

/**
 * A ScheduledEvent is a timer associated with an event.
 * It provides accessor methods to the properties of the
 * event, but no mutator methods, to ensure its integrity.
 **/

public class ScheduledEvent implements Serializable, Comparable
{
    
    /**
     * associate ID of the event
     **/
    protected String id;
    
    /**
     * the time associated with the timer (long representation)
     **/
    protected long time;
    
    /**
     * The timerSpec that contains the event
     **/
    protected TimerSpec timerSpec;
    
    // constructors
    
    public ScheduledEvent() {}
    
    /**
     * @param id  The ID of the job to be run
     * @param time The time to run the job
     * @param timerSpec The TimerSpec containing the information on what event to send
     **/
    public ScheduledEvent(String id, long time, TimerSpec timerSpec)
    {
        this.id = id;
        this.time = time;
        this.timerSpec = timerSpec;
    }
    
    // getters:
    
    /**
     * @return The ID of this event.
     **/
    public String getId()
    {
        return id;
    }
    
    /**
     * @return the time of this event
     **/
    public long getTime()
    {
        return time;
    }
    
    /**
     * @return the TimerSpec of this event
     **/
    public TimerSpec getTimerSpec() {
      return (this.timerSpec);
    }
    
    /**
     * @return true if this ScheduledEvent is equivalent to the parameter.
     *    Equivalency is based on id, time, and timerSpec.
     **/
   public boolean sameAs(ScheduledEvent that)
   {
      if (that == null) return false;
      if (!id.equals(that.getId())) return false;
      if (time != that.getTime()) return false;
      if (!timerSpec.sameAs(that.getTimerSpec())) return false;
      return true;
   }
    
   /**
    * @param obj the object to compare to this Comparable object.
    * @return an integer value based on these rules:
    *             -1 if this object's time is less than the other's.
    *             0 if they are the same.
    *             1 if this object's time is greater than the other's.
    **/
   public int compareTo(Object obj)
   {
      ScheduledEvent that = (ScheduledEvent)obj;
      long thatTime = that.getTime();
      if (time < thatTime)
        return -1;
      if (time > thatTime)
        return 1;
      return 0;
   }
   
}
