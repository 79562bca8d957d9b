/*
 * Contract for a read handle on one GDAL data source: a load, reload and close lifecycle, access
 * to the underlying DataSource, table listing and lookup, and per-table remarks and columns that
 * may throw TableNotFoundException.
 */
package com.gartalix.resources.datasource.ogr.shell.read;

import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.exception.TableNotFoundException;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.gdal.ogr.DataSource;

public interface IOgrReadShell {
    void load() throws IOException;

    void reload() throws IOException;
    void close();

    DataSource getDataSource();
    String[] getTables();

    boolean hasTable(String table);

    public String geTableRemarks(String table) throws TableNotFoundException;

    public LinkedHashMap<String, IColumn> getColumnMap(String table) throws TableNotFoundException ;
}
