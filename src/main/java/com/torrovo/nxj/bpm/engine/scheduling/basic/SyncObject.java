/*
 * An empty serializable class with a public no-argument constructor and no state.
 */
package com.torrovo.nxj.bpm.engine.scheduling.basic;

import java.io.Serializable;

public class SyncObject
  implements Serializable
{
  public SyncObject()
  {}

}
