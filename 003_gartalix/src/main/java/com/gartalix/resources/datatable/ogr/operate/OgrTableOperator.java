/*
 * Describes one OGR layer to the table layer. init opens the source's connection and takes the
 * column map from its read shell. mark and the column lookups use the fields that init sets, so
 * init must run first. Index, key and schema-bean changes throw NotSupport.
 */
package com.gartalix.resources.datatable.ogr.operate;

import com.gartalix.exception.NotSupport;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.ogr.connection.IOgrConnection;
import com.gartalix.resources.datatable.AbstractTable;
import com.gartalix.resources.datatable.ogr.OgrTable;
import com.gartalix.resources.datatable.operate.AbstractTableOperator;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * A layer read through OGR: its columns (attribute fields, FID key, geometry with SRID and type)
 * come from the read shell. Layers are read only, so keys and indexes can't be changed.
 */
public abstract class OgrTableOperator extends AbstractTableOperator implements ITableOperator {

    @Override
    public void init(String tableName, IDataSource dataSource, Map<String, ?> config) throws Exception {
        this.tableName = tableName;
        this.dataSource = dataSource;
        this.dialect = IDialect.getByType(dataSource.getDataSourceType());
        // Getting the connection opens the file through the shared shell pool. An unknown layer
        // makes getColumnMap throw TableNotFoundException, so init fails before columnArray is
        // set.
        IOgrConnection connection = dataSource.connection();
        this.columnMap = connection.getReadShell().getColumnMap(tableName);
        // The array follows the map's order: attribute fields, then the FID column, then the
        // geometry column. For a shapefile this gives name, code, val, FID, _ogr_geometry_.
        this.columnArray = columnMap.keySet().toArray(new String[columnMap.size()]);
    }

    @Override
    public String mark() {
        // Prefixing the source's mark keeps equal layer names in different files apart.
        return dataSource.mark() + "_" + tableName;
    }

    @Override
    protected AbstractTable _getTable() {
        return new OgrTable();
    }

    @Override
    protected CompletableFuture<Object> createSpatialIndex(String colname) {
        throw new NotSupport();
    }

    @Override
    protected CompletableFuture<Object> _createIndex(Boolean unique, String... colnames) {
        throw new NotSupport();
    }

    @Override
    public CompletableFuture<Object> dropIndex(String indexName) {
        throw new NotSupport();
    }

    @Override
    public CompletableFuture<Object> createPK(String colname) {
        throw new NotSupport();
    }

    @Override
    public CompletableFuture<Object> dropPK() {
        throw new NotSupport();
    }

    @Override
    public TableSchemaBean toBean() {
        throw new NotSupport();
    }

    /**
     * The shell gives the SRID and geometry type with the columns.
     */
    @Override
    protected Object[] getSpatialInfo(String colunmName) {
        return null;
    }

    @Override
    protected GeoBuffer getGeoBufferInfoByData(String colunmName) {
        return null;
    }
}
