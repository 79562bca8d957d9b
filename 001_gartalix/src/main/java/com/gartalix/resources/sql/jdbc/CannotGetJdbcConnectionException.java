package com.gartalix.resources.sql.jdbc;

/**
 * No JDBC connection could be had from the data source or its pool.
 */
public class CannotGetJdbcConnectionException extends Exception {

    public CannotGetJdbcConnectionException(String message) {
        super(message);
    }

    public CannotGetJdbcConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
