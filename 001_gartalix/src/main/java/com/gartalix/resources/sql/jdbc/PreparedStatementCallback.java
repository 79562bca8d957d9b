/*
 * Work done on a prepared statement that returns a T; JDBCQuery and JDBCUpdate pass one to
 * execute.
 */
package com.gartalix.resources.sql.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementCallback<T> {

    T doInPreparedStatement(PreparedStatement ps) throws SQLException;

}
