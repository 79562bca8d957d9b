/*
 * Extends the ITableOperator contract with a single extra query that returns a schema.
 */
package com.gartalix.resources.datatable.db.operate;

import com.gartalix.resources.datatable.operate.ITableOperator;

public interface IDBTableOperator extends ITableOperator {
    /**
     * 获得 schema
     *
     * @return schema
     */
    public String getSchema();
}
