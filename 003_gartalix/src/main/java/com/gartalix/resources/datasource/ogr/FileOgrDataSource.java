package com.gartalix.resources.datasource.ogr;

import com.gartalix.resources.datasource.AbstractDataSource;
import com.gartalix.resources.datasource.ogr.connection.AbstractOgrConnection;
import com.gartalix.resources.datasource.ogr.connection.IOgrConnection;

import java.sql.ResultSet;

/**
 * A file (or folder) read through OGR. Its shells are pooled per source (see AbstractOgrConnection);
 * SQL goes through the table DAOs, not through getSqlQuery/executeSqlCommand.
 */
public abstract class FileOgrDataSource extends AbstractDataSource implements IOgrShellDataSource {
    protected String filePath;

    public FileOgrDataSource(String filePath) {
        this.filePath = filePath;
    }

    public FileOgrDataSource(String id, String filePath) {
        this.id = id;
        this.filePath = filePath;
    }

    @Override
    public abstract IOgrConnection connection() throws Exception;

    /**
     * Opening a connection opens the file, so a missing or unreadable file fails here.
     */
    @Override
    public void testConnection() throws Exception {
        connection();
    }

    @Override
    public void resetConnection() {
        AbstractOgrConnection.closePool(this);
    }

    @Override
    public void destory() {
        AbstractOgrConnection.closePool(this);
    }

    @Override
    public ResultSet getSqlQuery(String sql) {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public Boolean executeSqlCommand(String sql) {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public String mark() {
        return dataSourceType.name() + '_' + filePath;
    }
}
