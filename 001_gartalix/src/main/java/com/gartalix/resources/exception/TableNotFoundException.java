package com.gartalix.resources.exception;

import com.gartalix.exception.CommonException;

/**
 * The data source holds no table of that name.
 */
public class TableNotFoundException extends CommonException {
    public TableNotFoundException(String tableName) {
        super("找不到表 " + tableName);
    }
}
