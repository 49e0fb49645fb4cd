package com.torrovo.nxj.bpm.engine.scheduling.basic;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * In memory implementation of SchedulerStorage
 **/

public class InMemorySchedulerStorage implements SchedulerStorage, Serializable
{
    private static Log log =
            LogFactory.getLog(InMemorySchedulerStorage.class);
    /**
     * Events ordered by time, and the same events looked up by ID
     **/
    protected SortedSet sortedSet = new TreeSet();
    protected Map idTable = new HashMap();
    
   /**
    * Add a new ScheduledEvent to the Scheduler's
    * storage.
    **/
   public synchronized void add(ScheduledEvent event)
          throws SchedulerException
   {
      if (log.isDebugEnabled())
        log.debug("Adding job " + event.getId());
      
      // The set orders events through their own comparison, so ScheduledEvent must be comparable;
      // both collections change under the same lock so they always hold the same events.
      sortedSet.add(event);
      idTable.put(event.getId(), event);
   }

   /**
    * Return the next ScheduledEvent in priority order.
    * Return null if the queue is empty
    **/
   public synchronized ScheduledEvent next()
          throws SchedulerException
   {
      if (sortedSet.size() == 0) {
        if (log.isDebugEnabled())
          log.debug("No next job");
        return null;
      }
      
      // The earliest event is only read, not taken off; it stays first until remove() is called
      // with its ID.
      ScheduledEvent event = (ScheduledEvent)sortedSet.first();
      if (log.isDebugEnabled())
        log.debug("Getting next job: " + event.getId());
      
      return event;
   }

   /**
    * Remove a ScheduledEvent associated with the given ID.
    * @param id The id of the ScheduledEvent to remove.
    * @exception SchedulerException Thrown if no ScheduledEvent 
    *    is currently associated with id.
    **/
   public synchronized void remove(String id) throws SchedulerException
   {
      if (log.isDebugEnabled())
        log.debug("Removing job " + id);
        
      // The sorted set locates entries by comparison, not by ID, so the stored event is fetched
      // from idTable before it is removed from both.
      ScheduledEvent event = (ScheduledEvent)idTable.get(id);
      if (event == null)
        throw new SchedulerException("ID " + id + " not found");
      
      sortedSet.remove(event);
      idTable.remove(id);
   }

}
