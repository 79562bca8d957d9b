package com.gartalix.resources.datatable.dao;

/**
 * 数据访问异常 (unchecked), thrown by the DAO, query and scroll classes.
 */
public class DataAccessException extends RuntimeException {

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(Throwable cause) {
        super(cause);
    }
}
