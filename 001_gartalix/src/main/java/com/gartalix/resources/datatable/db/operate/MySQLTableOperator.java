/*
 * Supplies the MySQL-specific parts of the table operator: resolving table name and schema,
 * reading column remarks, building MySQL column objects, creating spatial indexes, and the MySQL
 * forms of DROP INDEX and of dropping a primary key. It also replaces two methods of its base
 * class. The table lookup here does not narrow by catalog, and geometry sampling reads the column
 * as WKB geometry.
 */
package com.gartalix.resources.datatable.db.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.db.operate.column.MySQLColumn;
import com.gartalix.resources.datatable.operate.ATableOperator;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.Index;
import com.gartalix.resources.sql.jdbc.IJDBCTransformer;
import com.gartalix.type.Type;
import com.gartalix.type.TypeWKBGeometry;
import com.gartalix.spatial.Geom;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Annotates this operator with the name mysql and the mysql data source type.
 */
@ATableOperator(name = "mysql", type = Constants.DATA_SOURCE_TYPE.mysql)
public class MySQLTableOperator extends AbstractDBTableOperator implements IDBTableOperator {
    /**
     * Returns mysql directly instead of mapping the data source type's name.
     */
    @Override
    protected Constants.DATA_BASE_TYPE processDataBaseType() {
        return Constants.DATA_BASE_TYPE.mysql;
    }

    /**
     * mysql 此处未验证是否存在
     *
     * @param tableName      表名称
     * @param schema         模式
     * @param isCaseSensitive 是否区分大小写
     */
    @Override
    protected void processTableNameAndSchema(String tableName, String schema, Boolean isCaseSensitive) {
        // A dotted name is split with the first part as table and the second as schema: roads.gis
        // gives table roads and schema gis, and any parts after the second are dropped.
        if (tableName.contains(".")) {
            String[] arr = tableName.split("\\.");
            tableName = arr[0];
            schema = arr[1];
        }
        //查询SQL获得schema
        if (schema == null) {
            // Without a schema, it is read from information_schema over the connection that init
            // still holds open at this point.
            try {
                schema = getSchemaValue();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        this.tableName = tableName;
        this.schema = schema;
        if (isCaseSensitive && schema != null) {
            tableName = tableName.toLowerCase();
            schema = schema.toLowerCase();
        }

    }

    @Override
    protected String getRemarks(ResultSet columns) throws SQLException {
        // MySQL column comments come from the REMARKS label.
        return columns.getString(REMARKS);
    }

    @Override
    protected ResultSet getColumns(DatabaseMetaData dbmd, String tableName, String schema) throws SQLException {
        // Ignores its name arguments and uses the stored schema and table name with quotes
        // removed; the null pattern asks for every column.
        return dbmd.getColumns(cataLog, this.schema, this.tableName.replace("\"", ""), null);
    }

    @Override
    protected IColumn createColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName,
                                   Boolean nullable, String defaultValue, String colRemarks) {
        // Each column is given the operator's dialect.
        return new MySQLColumn(columnName, columnSize, digits, columnTypeName, nullable, defaultValue,
                colRemarks, this.dialect);
    }

    @Override
    protected CompletableFuture<Object> createSpatialIndex(String colname) {
        // The name is built before the task starts; for example, column geom of roads gives CREATE
        // SPATIAL INDEX sindex_geom_roads ON roads(geom);.
        String indexName = this.createSpatialIndexName(colname);
        //异步执行
        return CompletableFuture.supplyAsync(() -> {
            logger.info(mark() + "_" + colname + "创建空间索引");
            String sql = "CREATE SPATIAL INDEX " + indexName + " ON " + tableName + "(" + colname + ");";
            logger.info("execute sql" + sql);
            this.genericDao.doExecuteSql(sql, null, null);
            Index index = new Index();
            index.setName(indexName);
            index.setUnique(false);
            index.isSpatial(true);
            index.setColname(colname);
            // Stored in the index map under the column name as a non-unique spatial index, only
            // after the statement returns.
            this.addToIndexMap(colname, index);
            return null;
        });
    }

    /**
     * MySQL names the index's table: DROP INDEX name ON table
     */
    @Override
    protected String dropIndexSql(String indexName) {
        // For example, index idx_a on roads gives drop index idx_a on roads.
        return "drop index " + indexName + " on " + tableName;
    }

    /**
     * MySQL names every primary key PRIMARY, whatever name it was added under.
     */
    @Override
    protected String dropPKSql() {
        return "ALTER TABLE " + tableName + " DROP PRIMARY KEY";
    }

    protected Object[] getSpatialInfo(String colunmName) throws SQLException {
        Object[] result = new Object[2];
        // Reports no value and an UNKNOWN geometry type without querying the database.
        result[0] = null;
        //UNKNOWN表示 无法判断
        result[1] = com.gartalix.spatial.Constants.GEO_TYPE.UNKNOWN;
        return result;
    }

    @Override
    protected void getTableInfo(DatabaseMetaData dbmd, String tableName) throws SQLException {
        // A null catalog means the lookup narrows only by schema and table name.
        ResultSet resultSet = dbmd.getTables(null, this.schema, this.tableName, new String[]{"TABLE", "VIEW"});
        if (resultSet == null) {
            throw new RuntimeException("表/视图" + this.schema + "." + tableName + "不存在");
        } else {
            if (resultSet.next()) {
                String type = resultSet.getString("TABLE_TYPE");
                this.tableRemarks = resultSet.getString("REMARKS");
                resultSet.close();
                if (!"TABLE".equalsIgnoreCase(type)) {
                    isView = true;
                }
            } else {
                // Closed before throwing when no row matches.
                resultSet.close();
                throw new RuntimeException("表/视图" + this.schema + "." + tableName + "不存在");
            }
        }
    }


    protected GeoBuffer getGeoBufferInfoByData(String colunmName) throws SQLException {
        // Qualifies the table as schema.table directly, without going through the dialect.
        String sql = "select " + colunmName + " from " + this.schema + "." + tableName;
        Map<String, Type> typeMap = new HashMap<>();
        // Only this column gets a type override for the read.
        typeMap.put(colunmName, TypeWKBGeometry.INSTANCE);
        List<Map<String, Object>> rows = this.genericDao.queryBySql(sql, null, null, typeMap, 0, 1, null, IJDBCTransformer.MAP);
        // An empty table gives null, and so does a null value in the first row.
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> data = rows.get(0);
        Object value = data.get(colunmName);
        //为空
        if (value == null) {
            return null;
        }
        // The type map reads it as a Geom of MySQL's WKB form; its GeoBuffer form carries the SRID.
        Geom geom = (Geom) value;
        geom.changeType(com.gartalix.spatial.Constants.SPATIAL_TYPE.geoBuffer);
        return (GeoBuffer) geom.getOriginGeom();
    }

}
