/*
 * Runs prepared SQL statements against a DbDataSource, taking the connection from the DataSource
 * that Transactions binds to the current thread, or else from the JDBCPoolManager pool. execute
 * runs a callback and always closes the statement and releases the connection before returning.
 * executeScroll binds arguments, runs the query and hands the open ResultSet, statement and
 * connection to the transformer, so they stay open until the returned Scroll is closed. The
 * dialect, sql and returnTypeMap fields are shared state passed to the transformer, and
 * transformer must be set before executeScroll is called.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datasource.db.JDBCPoolManager;
import com.gartalix.resources.datatable.Scroll;
import com.gartalix.resources.dialect.db.SQLDialect;
import com.gartalix.resources.type.Type;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractsSQLCell<T> {
	protected SQLDialect dialect;
	protected SQLTransformer<T> transformer;
	protected String sql;
	/**
	 * Passed by reference to the transformer, which adds any missing column types to it, so types
	 * found in one query stay in this map for later queries.
	 */
	protected Map<String, Type> returnTypeMap = new HashMap<String, Type>();
	protected List<Type> inputTypes = new ArrayList<Type>();
	protected DbDataSource dbDataSource;
	/**
	 * When false, handleWarnings does nothing; when true, warnings are only logged, and only if
	 * debug logging is on.
	 */
	protected boolean ignoreWarnings = false;
	protected final static Logger logger = LoggerFactory.getLogger(AbstractsSQLCell.class);

	public AbstractsSQLCell(DbDataSource dbDataSource, SQLDialect dialect, String sql){
		this.dialect = dialect;
		this.dbDataSource = dbDataSource;
		this.sql = sql;
	}

	/**
	 * A null array leaves the current list unchanged; otherwise the list is replaced by a copy
	 * that can be modified.
	 */
	public void setInputTypes(Type[] inputTypes) {
		if (inputTypes != null)
			this.inputTypes = new ArrayList<Type>(Arrays.asList(inputTypes));
	}

	/**
	 * The callback's result is returned only after warnings are handled; the statement and
	 * connection are released in both the success and the failure path.
	 */
	protected <RETURN> RETURN execute(PreparedStatementCreator psc, PreparedStatementCallback<RETURN> action)
			throws SQLException {
		assert psc != null;
		assert action != null;
		if (logger.isTraceEnabled()) {
			logger.trace("Executing prepared SQL statement" + (this.sql != null ? " [" + this.sql + "]" : ""));
		}

		Connection con;
		try {
			con = getConnection(this.dbDataSource);
		} catch (CannotGetJdbcConnectionException e) {
			// Wrapping here means callers only have to handle SQLException.
			throw new SQLException(e);
		}
		PreparedStatement ps = null;
		try {
			ps = psc.createPreparedStatement(con);
			RETURN result = action.doInPreparedStatement(ps);
			handleWarnings(ps);
			return result;
		} catch (SQLException ex) {
			// Release Connection early, before propagating the exception.
			psc = null;
			// Setting ps and con to null after releasing them makes the finally block's second
			// release a no-op, because both helpers return early on null.
			closeStatement(ps);
			ps = null;
			releaseConnection(con, this.dbDataSource);
			con = null;

			// The original exception is kept as the cause, and the SQL text becomes the message.
			throw new SQLException(this.sql, ex);
		} finally {
			closeStatement(ps);
			releaseConnection(con, this.dbDataSource);
		}
	}

	/**
	 * JDBC parameters are numbered from 1, so args {a, b} go to indexes 1 and 2; types must have
	 * at least args.length entries. Any failure from a Type is wrapped.
	 */
	protected void setValues(PreparedStatement ps, Object[] args, Type[] types) throws PreparedStatementSetValueException {
		int index = 1;
		for (int i = 0; i < args.length; i++) {
			Type t = types[i];
			try {
				t.preparedStatementSetValue(ps, args[i], index++);
			} catch (Exception e) {
				throw new PreparedStatementSetValueException(e);
			}
		}
	}

	private static Connection getConnection(DbDataSource dbDataSource) throws CannotGetJdbcConnectionException {
		// A DataSource bound to the thread takes priority, so statements run inside a Transactions
		// scope share its connection source.
		DataSource dataSource = Transactions.getThreadDataSource(dbDataSource);
		if (dataSource == null) {
			dataSource = JDBCPoolManager.getInstance().getPool(dbDataSource);
		}
		try {
			return dataSource.getConnection();
		} catch (SQLException ex) {
			throw new CannotGetJdbcConnectionException("Failed to obtain JDBC Connection", ex);
		} catch (IllegalStateException ex) {
			throw new CannotGetJdbcConnectionException("Failed to obtain JDBC Connection: ", ex);
		}
	}

	public static void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException ex) {
				logger.trace("Could not close JDBC Statement", ex);
			} catch (Throwable ex) {
				// We don't trust the JDBC driver: It might throw
				// RuntimeException or Error.
				logger.trace("Unexpected exception on closing JDBC Statement", ex);
			}
		}
	}

	/**
	 * The connection is closed only when no DataSource is bound to the current thread; otherwise
	 * it is left open for the thread-bound source.
	 */
	public static void releaseConnection(Connection con, DbDataSource dbDataSource) {
		if (con == null) {
			return;
		}
		try {
			DataSource dataSource = Transactions.getThreadDataSource(dbDataSource);
			if (dataSource == null) {
				con.close();
			}
		} catch (SQLException ex) {
			logger.debug("Could not close JDBC Connection", ex);
		} catch (Throwable ex) {
			// We don't trust the JDBC driver: It might throw RuntimeException
			// or Error.

			logger.debug("Unexpected exception on closing JDBC Connection", ex);
		}
	}

	/**
	 * On success nothing is closed here: the returned Scroll owns the statement and connection,
	 * and the caller must close the Scroll to release them.
	 */
	protected Scroll<T> executeScroll(PreparedStatementCreator psc, Object[] args, Type[] types) throws SQLException {
		assert psc != null;

		Connection con;
		try {
			con = getConnection(this.dbDataSource);
		} catch (CannotGetJdbcConnectionException e) {
			throw new SQLException(e);
		}
		PreparedStatement ps = null;
		if (logger.isTraceEnabled()) {
			logger.trace("Executing prepared SQL statement" + (this.sql != null ? " [" + this.sql + "]" : ""));
		}

		try {
			try {
				ps = psc.createPreparedStatement(con);

				ResultSet rs = null;
				setValues(ps, args, types);
				rs = ps.executeQuery();
				Scroll<T> scroll = transformer.extractDataScroll(dialect, rs, returnTypeMap, psc, dbDataSource, con,
						ps);
				handleWarnings(ps);
				return scroll;
			} catch (SQLException | PreparedStatementSetValueException ex) {
				// Release Connection early, before propagating the exception.
				psc = null;
				closeStatement(ps);
				ps = null;
				releaseConnection(con, this.dbDataSource);
				con = null;

				// A PreparedStatementSetValueException is wrapped with the SQL text as the
				// message, so this method only throws SQLException.
				if (ex instanceof SQLException) {
					throw (SQLException) ex;
				} else {
					throw new SQLException(this.sql, ex);
				}

			}
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Logs the warnings of the statement at debug level when warnings are ignored.
	 * 
	 * @param stmt
	 *            the current JDBC statement
	 */
	protected void handleWarnings(Statement stmt) throws SQLException {
		if (ignoreWarnings) {
			if (logger.isDebugEnabled()) {
				SQLWarning warningToLog = stmt.getWarnings();
				while (warningToLog != null) {
					logger.debug("SQLWarning ignored: SQL state '" + warningToLog.getSQLState() + "', error code '"
							+ warningToLog.getErrorCode() + "', message [" + warningToLog.getMessage() + "]");
					warningToLog = warningToLog.getNextWarning();
				}
			}
		}
	}

}
