/*
 * init must run before anything else: it sets the table name, data source and dialect, then fills
 * columnMap and columnArray from the GDAL shell. Index changes go through command, which queues a
 * Cmd on the data source's ESRI shell and hands back that Cmd's promise. Success or failure is
 * known only when the shell's worker runs it. Spatial indexes, primary keys and schema export
 * throw NotSupport. Both shells are reached by casting the data source to FGDBDataSource.
 */
package com.gartalix.resources.datatable.fgdb.operate;

import com.gartalix.exception.NotSupport;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.fgdb.Cmd;
import com.gartalix.resources.datasource.fgdb.FGDBDataSource;
import com.gartalix.resources.datasource.fgdb.FGDB_ESRIShell;
import com.gartalix.resources.datatable.AbstractTable;
import com.gartalix.resources.datatable.fgdb.FGBDTable;
import com.gartalix.resources.datatable.operate.ATableOperator;
import com.gartalix.resources.datatable.operate.AbstractTableOperator;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.resources.datatable.operate.Index;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * A geodatabase table: its columns (attribute fields, object id key, geometry with SRID and type)
 * are read through the GDAL shell; indexes are made and dropped as ESRI shell commands.
 */
@ATableOperator(name = "fgdb", type = Constants.DATA_SOURCE_TYPE.fgdb)
public class FGDBTableOperator extends AbstractTableOperator implements ITableOperator {

    @Override
    public void init(String tableName, IDataSource dataSource, Map<String, ?> config) throws Exception {
        this.tableName = tableName;
        this.dataSource = dataSource;
        this.dialect = IDialect.getByType(dataSource.getDataSourceType());
        // The cast fails for any data source that is not an FGDBDataSource. columnArray takes the
        // column map's key order, so both stay aligned.
        this.columnMap = ((FGDBDataSource) dataSource).connection().getGDALShell().getColumnMap(tableName);
        this.columnArray = columnMap.keySet().toArray(new String[columnMap.size()]);
    }

    @Override
    public String mark() {
        // A source mark m and table roads give m_roads, so two tables of one source get different
        // marks.
        return dataSource.mark() + "_" + tableName;
    }

    @Override
    protected AbstractTable _getTable() {
        return new FGBDTable();
    }

    /**
     * The command does not run here. The future completes, or fails with the shell's error, once
     * the queue reaches it, so callers must wait on it before relying on the index.
     */
    private CompletableFuture<Object> command(Cmd cmd) {
        FGDB_ESRIShell shell = ((FGDBDataSource) dataSource).connection().getESRIShell();
        shell.addCmd(cmd);
        return cmd.getPromise();
    }

    @Override
    protected CompletableFuture<Object> createSpatialIndex(String colname) {
        throw new NotSupport();
    }

    @Override
    protected CompletableFuture<Object> _createIndex(Boolean unique, String... colnames) {
        Index index = new Index();
        // 文件地理数据库的索引名至多16个字符: "idx" 加表名与字段的哈希
        index.setName("idx" + Integer.toHexString((tableName + "." + String.join(",", colnames)).hashCode()));
        index.setUnique(unique);
        for (String colname : colnames) {
            index.addColname(colname);
        }
        return command(new Cmd(Cmd.CMD_TYPE.createindex, tableName, index));
    }

    @Override
    public CompletableFuture<Object> dropIndex(String indexName) {
        // indexName must be the stored name, such as one a getIndex command lists. This is the
        // name _createIndex derived from the hash.
        return command(new Cmd(Cmd.CMD_TYPE.dropindex, tableName, indexName));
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

    /** The GDAL shell gives the SRID and geometry type with the columns. */
    @Override
    protected Object[] getSpatialInfo(String colunmName) {
        return null;
    }

    @Override
    protected GeoBuffer getGeoBufferInfoByData(String colunmName) {
        return null;
    }
}
