package com.gartalix.resources.datasource;

import com.gartalix.resources.datatable.operate.TableSchemaBean;

import java.util.List;

/**
 * Table and schema operations over one kind of data source, registered with @ATableOperator
 * under its data source type.
 */
public interface IDataSourceOperator<DataSource extends IDataSource> {
    String[] tables(DataSource dataSource);

    void drop(DataSource dataSource, String tableName);

    void createTableBySchemaBean(DataSource dataSource, TableSchemaBean tableSchemaBean);

    List<String> schemas(DataSource dataSource);

    Boolean hasSchema(DataSource dataSource, String schema);

    Boolean hasTable(DataSource dataSource, String tableName);
}
