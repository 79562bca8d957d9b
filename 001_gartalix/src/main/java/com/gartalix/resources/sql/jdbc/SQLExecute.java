/*
 * Holds the connection, dialect and SQL text given to the constructor for an Execute
 * implementation.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.Execute;

import java.sql.Connection;
import java.sql.SQLException;

public class SQLExecute implements Execute {
	protected ISQLDialect dialect;
	protected Connection connection;
	protected String sql;

	/**
	 * The arguments are stored as given, without null checks or copying.
	 */
	public SQLExecute(Connection connection, ISQLDialect dialect, String sql) throws SQLException {
		this.dialect = dialect;
		this.connection = connection;
		this.sql = sql;
	}

	@Override
	public void execute() throws SQLException {
	}

}
