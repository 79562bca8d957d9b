package com.gartalix.resources.datatable.operate;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.AbstractTable;
import com.gartalix.resources.datatable.FieldEncoder;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds what an operator has read of a table: its columns (in order), its indexes (the key among
 * them) and the spatial details of its geometry columns.
 */
public abstract class AbstractTableOperator implements ITableOperator {
    protected String tableName;
    protected IDataSource dataSource;
    protected IDialect dialect;
    /**
     * 字段名 -> 字段, in column order
     */
    protected LinkedHashMap<String, IColumn> columnMap = new LinkedHashMap<>();
    /**
     * 字段名, in column order
     */
    protected String[] columnArray;
    /**
     * 索引; keyed by index name or by column name
     */
    protected Map<String, IIndex> indexMap = new LinkedHashMap<>();

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public IDataSource getDataSource() {
        return dataSource;
    }

    /**
     * 生成Table对象
     */
    protected abstract AbstractTable _getTable();

    @Override
    public ITable getTable() {
        return getTable(DEFAULT_ENCODER);
    }

    @Override
    public ITable getTable(FieldEncoder fieldEncoder) {
        AbstractTable table = _getTable();
        table.init(this, fieldEncoder, null);
        return table;
    }

    @Override
    public ITable getTable(String[] selectFields) {
        AbstractTable table = _getTable();
        table.init(this, DEFAULT_ENCODER, selectFields);
        return table;
    }

    @Override
    public LinkedHashMap<String, IColumn> getTableColumns() throws Exception {
        return columnMap;
    }

    @Override
    public String getPKColumn() {
        for (IColumn column : columnMap.values()) {
            if (column.isPK()) {
                return column.getColumnName();
            }
        }
        return null;
    }

    /**
     * 主键索引, null when there is none
     */
    protected IIndex getPk() {
        for (IIndex index : indexMap.values()) {
            if (Boolean.TRUE.equals(index.getIsPK())) {
                return index;
            }
        }
        return null;
    }

    protected void addToIndexMap(String key, IIndex index) {
        indexMap.put(key, index);
    }

    /**
     * Removes every entry holding the index of that name, whatever key it was put under.
     */
    protected void dropIndexInIndexMap(String indexName) {
        Iterator<Map.Entry<String, IIndex>> iterator = indexMap.entrySet().iterator();
        while (iterator.hasNext()) {
            IIndex index = iterator.next().getValue();
            if (index != null && indexName.equals(index.getName())) {
                iterator.remove();
            }
        }
    }

    /**
     * 主键名称, e.g. table "roads" gives "pk_roads"
     */
    protected String createPKName() {
        return "pk_" + this.tableName;
    }

    /**
     * 索引名称, e.g. columns a,b on table "roads" give "index_a_b_roads"
     */
    protected String createIndexName(String... colnames) {
        return "index_" + String.join("_", colnames) + "_" + this.tableName;
    }

    /**
     * 是否包含几何类字段
     */
    protected boolean hasSpatialColumn() {
        for (IColumn column : columnMap.values()) {
            if (column.isSpatial()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets SRID and geometry type on each spatial column: from the source's spatial metadata, or,
     * when that gives no SRID, from the first value stored in the column.
     */
    protected void buildSpatialColumnInfo() throws SQLException {
        for (IColumn column : columnMap.values()) {
            if (!column.isSpatial()) {
                continue;
            }
            String colname = column.getColumnName();
            Integer srid = null;
            Constants.GEO_TYPE geoType = null;
            Object[] info = getSpatialInfo(colname);
            if (info != null) {
                srid = (Integer) info[0];
                geoType = (Constants.GEO_TYPE) info[1];
            }
            if (srid == null) {
                GeoBuffer geo = getGeoBufferInfoByData(colname);
                if (geo != null) {
                    srid = geo.getSrid();
                }
            }
            column.setSRID(srid);
            column.setGeoType(geoType);
        }
    }

    /**
     * 字段的空间参考系
     */
    public Integer getSRID(String colname) {
        IColumn column = columnMap.get(colname);
        return column == null ? null : column.getSRID();
    }

    /**
     * A spatial column may only be indexed alone, through createSpatialIndex; other indexes go to
     * _createIndex. Unknown columns throw before anything runs.
     */
    @Override
    public CompletableFuture<Object> createIndex(Boolean unique, String... colnames) {
        //是否为空间索引 空间索引不支持多个字段
        Boolean isSpatialIndex = false;
        for (String colname : colnames) {
            IColumn column = this.columnMap.get(colname);
            //字段不存在
            if (column == null) {
                throw new RuntimeException(mark() + "中 " + colname + " 字段不存在");
            }
            //为空间字段
            if (column.isSpatial()) {
                //字段>1 不支持 (空间字段不能创建联合索引)
                if (colnames.length > 1) {
                    throw new RuntimeException(mark() + "中 " + colname + " 空间字段不能为联合索引");
                }
                isSpatialIndex = true;
            }
        }
        //创建空间索引
        if (isSpatialIndex) {
            return createSpatialIndex(colnames[0]);
        }
        return _createIndex(unique, colnames);
    }

    /**
     * 创建空间索引
     *
     * @param colname 字段名称
     * @return 异步通知类
     */
    protected abstract CompletableFuture<Object> createSpatialIndex(String colname);

    /**
     * 创建一般索引
     */
    protected abstract CompletableFuture<Object> _createIndex(Boolean unique, String... colnames);

    /**
     * 空间字段信息
     *
     * @return {SRID, GEO_TYPE}, or null when the source has none for the column
     */
    protected abstract Object[] getSpatialInfo(String colunmName) throws SQLException;

    /**
     * 读取字段中的第一个几何值, null when there is none
     */
    protected abstract GeoBuffer getGeoBufferInfoByData(String colunmName) throws SQLException;

    /**
     * 生成字段类, for operators that know only whether a column has a default value. Operators that
     * make their columns another way leave it alone.
     */
    protected IColumn createColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName,
                                   Boolean nullable, Boolean withDefault, String remarks) {
        throw new UnsupportedOperationException(mark() + "不支持此方式创建字段");
    }
}
