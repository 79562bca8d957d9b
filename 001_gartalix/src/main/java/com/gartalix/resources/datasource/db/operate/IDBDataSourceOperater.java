/*
 * Declares the operations on a DbDataSource: listing its tables and schemas, checking whether a
 * schema or table exists, dropping a named table, and creating a table from a TableSchemaBean; it
 * extends IDataSourceOperator typed to DbDataSource.
 */
package com.gartalix.resources.datasource.db.operate;

import com.gartalix.resources.datasource.IDataSourceOperator;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.operate.TableSchemaBean;

import java.util.List;

/**
 * 针对 DB 数据源的操作
 */
public interface IDBDataSourceOperater extends IDataSourceOperator<DbDataSource> {
    String[] tables(DbDataSource pool);

    void drop(DbDataSource dataSource, String tablename);

    void createTableByBuilderBean(DbDataSource dataSource, TableSchemaBean tableSchemaBean);

    List<String> schemas(DbDataSource pool);

    Boolean hasSchema(DbDataSource dataSource, String schema);

    Boolean hasTable(DbDataSource dataSource, String tableName);
}
