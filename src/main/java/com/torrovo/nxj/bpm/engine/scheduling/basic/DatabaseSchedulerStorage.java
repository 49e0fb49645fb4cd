/*
 * Keeps scheduled timer events in a ScheduledTimer table with three columns: timer holds the id,
 * spec holds the TimerSpec as a string and due holds a long time. add inserts a row, remove
 * deletes rows by timer id, and next reads the row with the smallest due without deleting it.
 * Every call opens its own connection from a DataSource, which is looked up through JNDI on first
 * use and then cached. The connection is closed in a finally block, and a write is committed only
 * when auto-commit is off. next first tries a query with LIMIT 1, and if that throws SQLException
 * it falls back to an unlimited query and remembers the choice for later calls.
 */
package com.torrovo.nxj.bpm.engine.scheduling.basic;

import com.torrovo.nxj.bpm.engine.BPMProperties;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.processMediation.xml.TimerSpecBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.TimerSpecConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.TimerSpecOutputter;
import com.torrovo.nxj.bpm.engine.storage.SqlMonitor;
import com.torrovo.nxj.bpm.i18n.EngineMsg;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*-----

Class:		DatabaseSchedulerStorage
Implements:	SchedulerStorage

This is a basic Scheduler event storage using an SQL database.


----- */




public class DatabaseSchedulerStorage
implements SchedulerStorage, Serializable {
	/* --- Logging --- */
	private static Log log =
		LogFactory.getLog(DatabaseSchedulerStorage.class);


	/* --- Queries --- */
	protected static final String WITH_LIMIT =
		"SELECT timer, spec, due FROM ScheduledTimer ORDER BY due ASC LIMIT 1";
	/**
	 * Returns every row in due order, but next(Connection, String) only reads the first one, so
	 * the result matches the LIMIT query.
	 */
	protected static final String WITHOUT_LIMIT =
		"SELECT timer, spec, due FROM ScheduledTimer ORDER BY due ASC";

	/**
	 * Indexed by the LIMIT and NO_LIMIT constants below.
	 */
	protected static final String []QUERIES = {
		WITH_LIMIT,
		WITHOUT_LIMIT
	};

	protected static final int LIMIT = 0, NO_LIMIT = 1;

	/**
	 * Static, so once any instance switches it to NO_LIMIT, every instance in this class loader
	 * uses the unlimited query. Nothing switches it back.
	 */
	protected static int nextTimerQuery = LIMIT;  // assume the query with a limit to start


	/* --- DB Parameters --- */
	protected String dsName = null;
	/**
	 * Set on the first successful getConnection and reused after that. dsName is kept only for
	 * error messages.
	 */
	protected DataSource ds = null;


	/* --- Scheduling details --- */
	protected TimerSpecOutputter timerSpecOutputter = new TimerSpecOutputter();
	protected TimerSpecBuilder timerSpecBuilder = new TimerSpecBuilder();


	/* --- Methods --- */
	public synchronized void add(ScheduledEvent event)
	throws SchedulerException {
		if (log.isDebugEnabled()) {
			log.debug("Adding job " + (event == null? "null event" : event.getId()));
		}

		Connection c = getConnection();
		PreparedStatement ps = null;
		String sql = "INSERT INTO ScheduledTimer (timer, spec, due) VALUES (?, ?, ?)";

		try {
			ps = SqlMonitor.prepareStatement(c, sql);
			// Parameter indexes run 1, 2, 3 in the column order of the INSERT.
			int n = 1;
			ps.setString(n++, event.getId());
			ps.setString(n++, serializeTimerSpec(event.getTimerSpec()));
			ps.setLong(n++, event.getTime());

			int rows = ps.executeUpdate();
			// A count of zero means no row was stored, and that is reported as a
			// SchedulerException.
			if (rows == 0) {
				throw(new SchedulerException(EngineMsg.getMessage("msg_scheduled_event", new Object[] {event.getId()})));
			}

			// With auto-commit on, the insert is already committed, so commit is called only when
			// it is off.
			if (!c.getAutoCommit()) {
				c.commit();
			}
		} catch (SQLException e) {
			throw(new SchedulerException(EngineMsg.getMessage("error_timer_Event_not_added",
				new Object[] {event.getId()}), e));
		} finally {
			// If close itself fails, it throws a SchedulerException, and that exception takes the
			// place of any exception leaving the try block.
			close(c, ps, null);
		}
	}


	public synchronized ScheduledEvent next()
	throws SchedulerException {
		ScheduledEvent event = null;

		Connection c = getConnection();
		try {
			event = next(c, QUERIES[nextTimerQuery]);
		} catch (SQLException e) {
			// Example: on the first call nextTimerQuery is LIMIT. If the database rejects the
			// LIMIT clause, the query is retried without it on the same connection. From then on
			// the unlimited query runs first, and an SQLException from it is final.
			if (nextTimerQuery != LIMIT) {
				String msg = EngineMsg.getMessage("error_dbQueryFail_txt");
				log.error(msg, e);
				throw new SchedulerException(msg, e);
			} else {
				if (log.isDebugEnabled()) {
					log.debug("timer query with LIMIT clause failed.  Querying without LIMIT clause...", e);
				}
				try {
					event = next(c, QUERIES[NO_LIMIT]);
					// Set only after the retry succeeds, so if both queries fail the LIMIT query
					// is tried again on the next call.
					nextTimerQuery = NO_LIMIT;
				} catch (SQLException f) {
					String msg = EngineMsg.getMessage("error_timerQueryFail_txt");
					log.error(msg, f);
					throw new SchedulerException(msg, f);
				}
			}
		} finally {
			// Only the connection is closed here, because the inner next closes its own statement
			// and result set.
			close(c, null, null);
		}

		if (log.isDebugEnabled() && event != null) {
			log.debug("Next job: " + event.getId());
		}
		return(event);
	}



	/**
	 * Returns null for an empty table. Otherwise it builds one event from the first row.
	 * SQLException propagates so the caller can choose a fallback query.
	 */
	protected synchronized ScheduledEvent next(Connection c, String sql)
	throws SQLException, SchedulerException {
		ScheduledEvent event = null;
		PreparedStatement ps = null;
		ResultSet result = null;

		try {
			ps = SqlMonitor.prepareStatement(c, sql);
			result = ps.executeQuery();

			if (!result.next()) {
				if (log.isDebugEnabled()) {
				    log.debug("No next job");
				}
				return(null);
			}

			event = createScheduledEvent(result);
		} finally {
			// The connection is left open so the caller can reuse it for the retry.
			close(null, ps, result);
		}

		return(event);
	}


	public synchronized void remove(String id)
	throws SchedulerException {
		if (log.isDebugEnabled()) {
			log.debug("Removing job " + (id == null? "null id" : id));
		}

		Connection c = getConnection();
		PreparedStatement ps = null;
		String sql = "DELETE FROM ScheduledTimer WHERE timer = ?";

		try {
			ps = SqlMonitor.prepareStatement(c, sql);
			ps.setString(1, id);

			int rows = ps.executeUpdate();
			if ((rows == 0) && log.isDebugEnabled()) {
				log.debug("No jobs found to be removed with timer = " + (id == null? "null id" : id));
			}
			// Timer ids are expected to match at most one row. For example, rows = 2 throws with
			// "2" in the message, and because this happens before the commit step, the commit is
			// skipped.
			if (rows > 1) {
					throw(new SchedulerException(
						EngineMsg.getMessage("msg_Deleted_scheduled_timer",
							new Object[] {Integer.toString(rows)})));
			}
			if (!c.getAutoCommit()) {
				c.commit();
			}
		} catch (SQLException e) {
			// The message gets the id and the SQLException as its two format arguments.
			throw(new SchedulerException(EngineMsg.getMessage("error_removeTimer_fmt", new Object[] {id, e}), e));
		} finally {
			close(c, ps, null);
		}
	}


	/* --- Common processing methods --- */
	protected String serializeTimerSpec(TimerSpec spec)
	throws SchedulerException {
		if (spec == null) {
			return("");  // a missing spec is stored as an empty string
		}
		return(timerSpecOutputter.outputString(spec));
	}


	protected ScheduledEvent createScheduledEvent(ResultSet result)
	throws SchedulerException {
		ScheduledEvent event = null;
		try {
			String timer = result.getString("timer");
			String spec = result.getString("spec");
			// Per JDBC, getLong returns 0 when due is SQL NULL.
			long due = result.getLong("due");
			// Both SQL errors and spec-parsing errors are wrapped in a SchedulerException that
			// carries the cause's message.
			event = new ScheduledEvent(timer, due,
				timerSpecBuilder.build(spec));
			if (log.isDebugEnabled()) {
				log.debug("Built event with spec: " + event.getTimerSpec());
			}
		} catch (SQLException e) {
			throw(new SchedulerException(EngineMsg.getMessage("error_getting_scheduked_event",
				new Object[] {e.getMessage()}), e));
		} catch (TimerSpecConstructionException e) {
			throw(new SchedulerException(EngineMsg.getMessage("error_getting_timer_spec",
				new Object[] {e.getMessage()}), e));
		}
		return(event);
	}


	protected Connection getConnection()
	throws SchedulerException {
		Connection c = null;

		if (ds == null) {
			Properties props = 
				BPMProperties.getProperties("ProcessObjectService.properties");
			
			// A missing or empty file is only reported on standard error. The ds.name check below
			// then throws.
			if ((props == null) || (props.size() <= 0)) {
				System.err.println("ProcessObjectService.properties was not found or malformatted.");
			}

			dsName = (props == null) ? null : props.getProperty("ds.name");
			if ((dsName == null) || (dsName.length() <= 0)) {
				String msg = EngineMsg.getMessage("error_propertyConfig_fmt",
					new Object[] {"ds.name", "ProcessObjectService.properties"});
				log.error(msg);
				throw new SchedulerException(msg);
			}

			Context ctx = null;
			try {
				ctx = new InitialContext();
			} catch (NamingException e) {
				String msg = EngineMsg.getMessage("error_initialContext_fmt",
					new Object[] {e.getMessage()});
				log.error(msg, e);
				throw new SchedulerException(msg + ": " + e.getMessage());
			}

			try {
				// The name is tried as given first, then under the container's JDBC prefix. For
				// example, "Foo" becomes "java:comp/env/jdbc/Foo".
				ds = (DataSource) ctx.lookup(dsName);
			} catch (NamingException e) {
				try {
					ds = (DataSource) ctx.lookup("java:comp/env/jdbc/"
						+ dsName);
				} catch (NamingException ex) {
					String msg = EngineMsg.getMessage("error_dataSourceLookup_fmt",
						new Object[] {dsName});
					log.error(msg, ex);
					throw new SchedulerException(msg + ": " + ex.getMessage());
				}
			}
		}

		try {
			// Each call returns a new connection, and the caller must release it through close.
			c = ds.getConnection();
		} catch (SQLException e) {
			String msg = EngineMsg.getMessage("error_dbConnect_fmt",
				new Object[] {dsName});
			log.error(msg, e);
			throw new SchedulerException(msg + ": " + e.getMessage());
		}
		return(c);
	}


	/**
	 * Closes the result set, then the statement, then the connection, and skips any that are null.
	 * Each close is attempted even if an earlier one failed. All failure messages are joined with
	 * newlines, logged once, and thrown as a single SchedulerException.
	 */
	protected void close(Connection c, PreparedStatement ps, ResultSet rs)
	throws SchedulerException {
		StringBuffer err = null;

		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				if (err == null) {
					err = new StringBuffer();
				} else {
					err.append("\n");
				}
				err.append(EngineMsg.getMessage("error_closing_resultSet") + e.getMessage());
			}
		}

		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
				if (err == null) {
					err = new StringBuffer();
				} else {
					err.append("\n");
				}
				err.append(EngineMsg.getMessage("error_closing_PreparedStatement") + e.getMessage());
			}
		}

		if (c != null) {
			try {
				c.close();
			} catch (SQLException e) {
				if (err == null) {
					err = new StringBuffer();
				} else {
					err.append("\n");
				}
				err.append(EngineMsg.getMessage("error_dbClose_txt") + e.getMessage());
			}
		}

		if (err != null) {
			log.error(err.toString());
			throw(new SchedulerException(err.toString()));
		}
	}
}
