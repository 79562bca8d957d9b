/*
 * Plain mutable holder for a table's catalog, schema, name, remarks, sequence flag, columns in
 * order and indexes. It does no checks, so keeping column and index names consistent is up to
 * whoever fills it.
 */
package com.gartalix.resources.datatable.operate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表结构: what a table operator reads of a table, and what a data source needs to create one.
 */
public class TableSchemaBean {
    protected String cataLog;
    protected String schema;
    protected String tableName;
    protected String tableRemarks;
    /**
     * Boxed, so null means not set, which is distinct from false.
     */
    protected Boolean hasSequence;
    /**
     * 字段名 -> 字段, in column order
     */
    protected LinkedHashMap<String, IColumn> columnMap = new LinkedHashMap<>();
    /**
     * 索引
     */
    protected Map<String, IIndex> indexMap = new LinkedHashMap<>();

    public String getCataLog() {
        return cataLog;
    }

    public void setCataLog(String cataLog) {
        this.cataLog = cataLog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableRemarks() {
        return tableRemarks;
    }

    public void setTableRemarks(String tableRemarks) {
        this.tableRemarks = tableRemarks;
    }

    public Boolean getHasSequence() {
        return hasSequence;
    }

    public void setHasSequence(Boolean hasSequence) {
        this.hasSequence = hasSequence;
    }

    public LinkedHashMap<String, IColumn> getColumnMap() {
        return columnMap;
    }

    /**
     * Stores the given map itself rather than a copy and accepts null, after which getColumnMap
     * returns null.
     */
    public void setColumnMap(LinkedHashMap<String, IColumn> columnMap) {
        this.columnMap = columnMap;
    }

    /**
     * Returns the live map, so putting into it changes this bean.
     */
    public Map<String, IIndex> getIndexMap() {
        return indexMap;
    }

    public void setIndexMap(Map<String, IIndex> indexMap) {
        this.indexMap = indexMap;
    }
}
