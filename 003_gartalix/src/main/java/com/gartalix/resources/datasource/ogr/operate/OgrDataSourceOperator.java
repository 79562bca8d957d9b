/*
 * Table operations for OGR sources. Listing tables and checking for one go through a fresh
 * connection's read shell, while dropping, creating tables and listing schemas throw
 * UnsupportedOperationException. Schemas are not checked, so every schema name is reported as
 * present.
 */
package com.gartalix.resources.datasource.ogr.operate;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.IDataSourceOperator;
import com.gartalix.resources.datasource.ogr.connection.IOgrConnection;
import com.gartalix.resources.datatable.operate.TableSchemaBean;

import java.util.List;

public class OgrDataSourceOperator<DataSource extends IDataSource> implements IDataSourceOperator<DataSource> {
    @Override
    public String[] tables(DataSource dataSource) {
        IOgrConnection connection = null;
        try {
            // The cast sits inside the try, so a connection of another type fails as a wrapped
            // RuntimeException, just like any error raised by connection() itself.
            connection = (IOgrConnection)dataSource.connection();
        } catch (Exception e){
           throw new RuntimeException(e);
        }
        return connection.getReadShell().getTables();
    }

    @Override
    public void drop(DataSource dataSource, String name) {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public void createTableBySchemaBean(DataSource dataSource, TableSchemaBean bean) {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public List<String> schemas(DataSource dataSource) {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public Boolean hasSchema(DataSource dataSource, String schemaName) {
        // Returns true for any name, null included, without opening a connection.
        return true;
    }

    @Override
    public Boolean hasTable(DataSource dataSource, String tableName) {
        IOgrConnection connection = null;
        try {
            // Same wrapping as in tables(): a failed connection or a failed cast becomes a
            // RuntimeException before the read shell is asked.
            connection = (IOgrConnection)dataSource.connection();
        } catch (Exception e){
            throw new RuntimeException(e);
        }
        return connection.getReadShell().hasTable(tableName);
    }
}
