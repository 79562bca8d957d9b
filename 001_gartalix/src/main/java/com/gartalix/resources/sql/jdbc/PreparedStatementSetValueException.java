/*
 * Checked exception that wraps another exception raised while setting prepared statement values.
 */
package com.gartalix.resources.sql.jdbc;

/**
 * 参数bean 转 PreparedStatement 异常
 *
 */
public class PreparedStatementSetValueException extends Exception {

    public PreparedStatementSetValueException(Exception  e) {
        super(e);
    }
}
