/*
 * Builds a prepared statement from a given connection, as JDBCQuery and JDBCUpdate do for execute.
 */
package com.gartalix.resources.sql.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementCreator {
    PreparedStatement createPreparedStatement(Connection con) throws SQLException;

}
