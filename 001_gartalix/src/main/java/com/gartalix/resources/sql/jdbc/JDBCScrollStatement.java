/*
 * Holds together the data source, connection and prepared statement behind a scroll, so the code
 * reading the scroll can reach all three through getters.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datasource.db.DbDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * JDBC Scroll 使用的数据源、连接和语句.
 *
 */
public class JDBCScrollStatement {
	private DbDataSource dbDataSource;
	private Connection con;
	private PreparedStatement ps;
	public JDBCScrollStatement(DbDataSource dbDataSource, Connection con, PreparedStatement ps) {
		this.dbDataSource = dbDataSource;
		this.con = con;
		this.ps = ps;
	}
	public DbDataSource getDbDataSource() {
		return dbDataSource;
	}
	public Connection getCon() {
		return con;
	}
	public PreparedStatement getPs() {
		return ps;
	}
	
	
}
