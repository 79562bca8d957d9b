/*
 * Keeps an SQL dialect, given at construction, for setting prepared statement values from an
 * argument array.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.dialect.sql.ISQLDialect;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 参数bean 转 PreparedStatement.
 *
 */
public class PreparedStatementSetter {
    /**
     * Protected, so subclasses can use the dialect when binding values.
     */
    protected ISQLDialect sqlDialect;
    public PreparedStatementSetter(ISQLDialect sqlDialect ) {
        this.sqlDialect = sqlDialect;
    }

    public void setValues(PreparedStatement ps,Object[] args) throws SQLException {
    }

}
