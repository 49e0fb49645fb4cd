/*
 * Wraps Connection.prepareStatement so that each SQL text is logged at debug level before it is
 * prepared.
 */
package com.torrovo.nxj.bpm.engine.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prepares the engine's SQL statements, logging each one at debug level.
 */
public class SqlMonitor {
    private static Log log = LogFactory.getLog(SqlMonitor.class);

    public static PreparedStatement prepareStatement(Connection c, String sql) throws SQLException {
        // The check skips building the log string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("Preparing: " + sql);
        }
        return c.prepareStatement(sql);
    }
}
