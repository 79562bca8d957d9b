/*
 * Work done on a plain JDBC statement that returns a T and may throw SQLException.
 */
package com.gartalix.resources.sql.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

public interface StatementCallback<T> {

    T doInStatement(Statement stmt) throws SQLException;

}
