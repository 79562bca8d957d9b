package com.gartalix.resources.datatable.operate;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.FieldEncoder;
import com.gartalix.resources.datatable.ITable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * 表操作: reads a table's layout (columns, key, indexes) from its data source, gives ITables over
 * it, and changes its key and indexes.
 */
public interface ITableOperator {
    /**
     * Gives every column its own name as field name.
     */
    FieldEncoder DEFAULT_ENCODER = new FieldEncoder() {
        @Override
        public String encode(String fieldInDB) {
            return fieldInDB;
        }

        @Override
        public String getFieldEncoderName() {
            return "default";
        }
    };

    /**
     * 执行初始化
     *
     * @param tableName  表/视图名称
     * @param dataSource 数据源
     * @param config     配置参数, may be null
     */
    void init(String tableName, IDataSource dataSource, Map<String, ?> config) throws Exception;

    String getTableName();

    IDataSource getDataSource();

    String mark();

    ITable getTable();

    ITable getTable(FieldEncoder fieldEncoder);

    ITable getTable(String[] selectFields);

    /**
     * 字段名 -> 字段, in column order
     */
    LinkedHashMap<String, IColumn> getTableColumns() throws Exception;

    /**
     * 主键字段名, null when there is none
     */
    String getPKColumn();

    CompletableFuture<Object> createIndex(Boolean unique, String... colnames);

    CompletableFuture<Object> dropIndex(String indexName);

    CompletableFuture<Object> createPK(String colname);

    CompletableFuture<Object> dropPK();

    TableSchemaBean toBean();
}
