package com.torrovo.nxj.bpm.util;

import java.util.UUID;

/**
 * Makes ids that are unique across machines and restarts.
 */
public class UniqueId {
    public static String getId() {
        return UUID.randomUUID().toString();
    }
}
