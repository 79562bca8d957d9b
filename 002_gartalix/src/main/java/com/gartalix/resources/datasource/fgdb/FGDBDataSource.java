package com.gartalix.resources.datasource.fgdb;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.ADataSource;
import com.gartalix.resources.datasource.AbstractDataSource;
import com.gartalix.resources.datasource.IDataSource;

import java.sql.ResultSet;

/**
 * A file geodatabase: written through the FileGDB API (FGDB_ESRIShell), read through GDAL
 * (FGDB_GDALShell); both shells come from the pool per file and thread.
 */
@ADataSource(name = "fgdb", types = "fgdb,gdb")
public class FGDBDataSource extends AbstractDataSource implements IDataSource {
    protected String filePath;

    public FGDBDataSource(String filePath) {
        this.filePath = filePath;
        this.dataSourceType = Constants.DATA_SOURCE_TYPE.fgdb;
    }

    public FGDBDataSource(String id, String filePath) {
        this(filePath);
        this.id = id;
    }

    @Override
    public FGDBConnection connection() {
        return new FGDBConnection(filePath);
    }

    /** Opening the GDAL shell opens the file, so a missing or invalid geodatabase fails here. */
    @Override
    public void testConnection() throws Exception {
        connection().getGDALShell();
    }

    @Override
    public void resetConnection() {
    }

    @Override
    public void destory() {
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
