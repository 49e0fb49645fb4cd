/*
 * Satisfies SchedulingThreadManager without running threads, so lifecycle calls do nothing and no
 * failure is reported.
 */
package com.torrovo.nxj.bpm.engine.scheduling.stub;

import com.torrovo.nxj.bpm.engine.scheduling.SchedulingThreadManager;

public class ThreadManager implements SchedulingThreadManager {

  public void init() {
  }

  public boolean failed() {
    return false;
  }

  public Exception getException() {
    // Null pairs with failed() always returning false.
    return null;
  }

  public void destroy() {
  }

}
