package com.gartalix.resources.datasource;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.FieldEncoder;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.resources.datatable.operate.TableSchemaBean;

import java.sql.ResultSet;

/**
 * A source of tables: a database, a file geodatabase, a folder of rasters, a service.
 */
public interface IDataSource {
    /**
     * The source's connection: a javax.sql.DataSource pool for databases, the source's own
     * connection object for the others.
     */
    <ConnectionPool> ConnectionPool connection() throws Exception;

    void resetConnection();

    void destory();

    void testConnection() throws Exception;

    ITableOperator getTableOperator(String tableName) throws Exception;

    ITable getTable(String tableName) throws Exception;

    ITable getTable(String tableName, FieldEncoder fieldEncoder) throws Exception;

    ITable getTable(String tableName, String[] retrieveFields) throws Exception;

    String[] tables();

    Boolean hasSchema(String schema);

    Boolean hasTable(String tableName);

    void drop(String tableName);

    void createTableBySchemaBean(TableSchemaBean tableSchemaBean);

    ResultSet getSqlQuery(String sql);

    Boolean executeSqlCommand(String sql);

    /**
     * A string that tells this source apart from others.
     */
    String mark();

    String getId();

    void setId(String id);

    Constants.DATA_SOURCE_TYPE getDataSourceType();
}
