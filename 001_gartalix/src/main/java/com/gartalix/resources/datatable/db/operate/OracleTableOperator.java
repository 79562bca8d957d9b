/*
 * Reads the metadata of one Oracle table or view through JDBC and runs its index statements,
 * including spatial indexes. processTableNameAndSchema sets the upper-cased tableName and schema
 * fields, and getColumns, getTableInfo, getIndexInfo and the spatial SQL all use those fields
 * instead of their own name parameters. getTableInfo sets isView, and getIndexInfo reads indexes
 * only while that flag is false, so table info must be loaded before index info. A spatial index
 * also needs a row in SDO_GEOM_METADATA_TABLE: createSpatialIndex inserts that row before it
 * builds the index, and dropIndex deletes the row before the parent drops the index.
 */
package com.gartalix.resources.datatable.db.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.db.operate.column.OracleColumn;
import com.gartalix.resources.datatable.operate.ATableOperator;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.IIndex;
import com.gartalix.resources.datatable.operate.Index;
import com.gartalix.resources.sql.jdbc.IJDBCTransformer;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

@ATableOperator(type = Constants.DATA_SOURCE_TYPE.oracle, name = "oracle")
public class OracleTableOperator extends AbstractDBTableOperator implements
        IDBTableOperator {



    @Override
    protected void processTableNameAndSchema(String tableName, String schema, Boolean isCaseSensitive) {
        // A qualified name such as scott.emp splits into schema scott and table emp; only the
        // first two parts are read, so a.b.c gives schema a and table b.
        if (tableName.contains(".")) {
            String[] arr = tableName.split("\\.");
            tableName = arr[1];
            schema = arr[0];
        }
        DbDataSource dbDataSource = (DbDataSource) dataSource;
        // With no schema given, the schema of the data source's connecting user is taken.
        if (schema == null) {
            schema = dbDataSource.getUser();
        }
        // The fields are stored upper-cased, so emp becomes EMP, which is the form the dictionary
        // and metadata queries below match.
        this.tableName = tableName.toUpperCase();
        this.schema = schema.toUpperCase();
        if (isCaseSensitive) {
            tableName = tableName.toLowerCase();
            schema = schema.toLowerCase();
        }
    }

    @Override
    protected String getRemarks(ResultSet columns) throws SQLException {
        return columns.getString("REMARKS");
    }

    @Override
    protected ResultSet getColumns(DatabaseMetaData dbmd, String tableName, String schema) throws SQLException {
        // The passed names are ignored in favour of the fields, and double quotes are stripped
        // from the table name before the lookup.
        return dbmd.getColumns(null, this.schema, this.tableName.replace("\"", ""), null);
    }

    @Override
    protected IColumn createColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName, Boolean nullable, String defaultValue, String colRemarks) {
        return new OracleColumn(columnName, columnSize, digits, columnTypeName, nullable, defaultValue, colRemarks, this.dialect);
    }

    @Override
    public CompletableFuture<Object> dropIndex(String indexName) {
        // 查询索引文件是否为空间索引文件
        IIndex index = indexMap.get(indexName);
        // An index missing from the cache is looked up in the live metadata, on a connection of
        // its own (init closed dbconn). A SQLException is rethrown unchecked.
        if (index == null) {
            try (Connection conn = ((DbDataSource) dataSource).connection().getConnection()) {
                DatabaseMetaData dbmd = conn.getMetaData();
                index = this.getIndexInfo(dbmd).get(indexName);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        // An index found neither in the cache nor in the metadata yields null rather than a
        // future, so callers must check for null.
        if (index == null) {
            return null;
        }
        // The metadata row is deleted first, matched on the owner, the upper-cased table name and
        // the index's column.
        if (index.getSpatial()) {
            // 如果是空间索引文件，则需要删除空间索引文件在元数据表列声明信息
            String sql = "delete from SDO_GEOM_METADATA_TABLE where SDO_OWNER = ? and SDO_TABLE_NAME = ? and SDO_COLUMN_NAME = ?";
            this.genericDao.doExecuteSql(sql, new Object[]{this.schema, this.tableName, index.getColname()}, null);
        }
        // The parent then drops the index itself; for a non-spatial index this is the only step.
        return super.dropIndex(indexName);
    }

    /**
     * The metadata insert runs synchronously on the calling thread and only CREATE INDEX runs in
     * the returned future, so the metadata row is in place before the spatial index is built.
     */
    @Override
    protected CompletableFuture<Object> createSpatialIndex(String colname) {
        // 查询空间参考系
        Integer srid = this.getSRID(colname);
        // get spatial unit by srid
        com.gartalix.spatial.Constants.SPATIAL_UNIT unit = com.gartalix.spatial.Constants.getSpatialUnitBySRID(srid);
        // 写入空间元数据
        StringBuffer inster = new StringBuffer();
        inster.append("INSERT INTO SDO_GEOM_METADATA_TABLE");
        inster.append("(SDO_OWNER,SDO_TABLE_NAME,SDO_COLUMN_NAME,SDO_DIMINFO,SDO_SRID)");
        inster.append(" VALUES  (?, ?, ?, ");
        // Degree units get longitude and latitude bounds with tolerance 0.005; any other unit,
        // including null, gets the wider fixed bounds with tolerance 0.5.
        if (unit == com.gartalix.spatial.Constants.SPATIAL_UNIT.degree) {
            inster.append("MDSYS.SDO_DIM_ARRAY (").
                    append("MDSYS.SDO_DIM_ELEMENT('X', -180.0, 180.0, 0.005)").
                    append(",").
                    append("MDSYS.SDO_DIM_ELEMENT('Y', -90.0,90.0, 0.005))");
        } else {
            inster.append("MDSYS.SDO_DIM_ARRAY (").
                    append("MDSYS.SDO_DIM_ELEMENT('X', -20037508, 20037508, 0.5)").
                    append(",").
                    append("MDSYS.SDO_DIM_ELEMENT('Y', -20037508,20037508, 0.5))");
        }
        inster.append(", ");
        // The SRID goes straight into the SQL text, so a null SRID is written as the word null.
        inster.append(srid);
        inster.append(")");
        this.genericDao.doExecuteSql(inster.toString(), new Object[]{this.schema, this.tableName, colname}, null);
        return CompletableFuture.supplyAsync(() -> {
            logger.info(mark() + "_" + colname + "创建空间索引");
            String indexName = createSpatialIndexName(colname);
            // create index
            String sql = "CREATE INDEX " + indexName + " ON " + this.schema + "." + this.tableName + "(" + colname + ") INDEXTYPE IS MDSYS.SPATIAL_INDEX";
            logger.info("execute sql" + sql);
            genericDao.doExecuteSql(sql, null, null);
            Index index = new Index();
            index.setName(indexName);
            index.setUnique(false);
            index.isSpatial(true);
            index.setColname(colname);
            // The new index is cached under its column name, not under indexName.
            this.addToIndexMap(colname, index);
            return null;
        });
    }

    /**
     * Looks up the SRID registered for a column of this table in the current user's spatial
     * metadata view; returns null when no row exists, otherwise the SRID, which may itself be
     * null, paired with the GEOMETRY type.
     */
    protected Object[] getSpatialInfo(String colunmName) throws SQLException {
        String sql = "SELECT SRID FROM USER_SDO_GEOM_METADATA WHERE TABLE_NAME = ? AND COLUMN_NAME = ?";
        List<Map<String, Object>> rows = this.genericDao.queryBySql(sql, new Object[]{this.tableName, colunmName}, null, null, null, null, null, IJDBCTransformer.MAP);
        if (rows.isEmpty()) {
            return null;
        } else {
            Map<String, Object> data = rows.get(0);
            // Oracle gives NUMBER values; the metadata row may hold no SRID.
            Object value = data.get("SRID");
            Integer srid = value == null ? null : ((Number) value).intValue();
            return new Object[]{srid, com.gartalix.spatial.Constants.GEO_TYPE.GEOMETRY};
        }
    }

    @Override
    protected String getCataLog() throws SQLException {
        // Null tells the JDBC metadata calls not to narrow their search by catalog.
        return null;
    }

    @Override
    protected void getTableInfo(DatabaseMetaData dbmd, String tableName) throws SQLException {
        // Both tables and views match; a name that matches neither throws.
        try (ResultSet resultSet = dbmd.getTables(null, this.schema, this.tableName, new String[]{"TABLE", "VIEW"})) {
            boolean isNull = true;
            while (resultSet.next()) {
                isNull = false;
                String type = resultSet.getString("TABLE_TYPE");
                // If several rows come back, the last row's remarks and type are the ones that
                // stand.
                this.tableRemarks = resultSet.getString("REMARKS");
                if (!"TABLE".equalsIgnoreCase(type)) {
                    isView = true;
                }
            }
            if (isNull) {
                throw new RuntimeException("表/视图" + this.schema + "." + tableName + "不存在");
            }
        }
    }

    @Override
    protected LinkedHashMap<String, IIndex> getIndexInfo(DatabaseMetaData dbmd) throws SQLException {
        LinkedHashMap<String, IIndex> map = new LinkedHashMap<>();
        if (!isView) {
            // unique=false asks for all indexes, not only unique ones, and approximate=true lets
            // the driver answer from values that may be approximate or out of date.
            ResultSet indexes = dbmd.getIndexInfo(this.cataLog, this.schema, this.tableName, false, true);
            while (indexes.next()) {
                String indname = indexes.getString("INDEX_NAME");
                String asc = indexes.getString("ASC_OR_DESC");
                boolean nonunique = indexes.getBoolean("NON_UNIQUE");
                String colname = indexes.getString("COLUMN_NAME");
                // the rows of a composite index come one per column, under the same name
                Index index = map.containsKey(indname) ? (Index) map.get(indname) : new Index();
                // For a composite index, the sort order and uniqueness are overwritten on each
                // row, so the last row's values stand, while column names are added one per row.
                index.setAsc(asc);
                index.setName(indname);
                index.setUnique(!nonunique);
                index.addColname(colname);
                // The spatial flag comes from columnMap, so columns must be loaded first; a column
                // missing from the map leaves the index non-spatial unless another of its columns
                // is spatial.
                IColumn column = this.columnMap.get(colname);
                if (column != null) {
                    if (column.isSpatial()) {
                        index.setSpatial(true);
                    }
                }

                map.put(indname, index);
            }
            indexes.close();
        }
        // A view yields an empty map.
        return map;
    }

}
