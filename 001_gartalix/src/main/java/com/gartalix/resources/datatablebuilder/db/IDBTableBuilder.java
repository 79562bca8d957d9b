package com.gartalix.resources.datatablebuilder.db;

import com.gartalix.resources.datatablebuilder.ITableBuilder;

/**
 * Table builders backed by a database schema.
 */
public interface IDBTableBuilder extends ITableBuilder {
    /**
     * 获得 schema
     *
     * @return schema
     */
    public String getSchema();
}
