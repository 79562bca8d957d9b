package com.gartalix.resources.datatablebuilder.db;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datatablebuilder.ATableBuilder;
import com.gartalix.resources.datatablebuilder.IColumn;
import com.gartalix.resources.datatablebuilder.db.column.MySQLColumn;
import com.gartalix.resources.datatablebuilder.db.index.Index;
import com.gartalix.resources.dialect.db.SQLDialect;
import com.gartalix.resources.sql.jdbc.SQLTransformer;
import com.gartalix.resources.type.Type;
import com.gartalix.resources.type.TypeMySQLGeometry;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Registered under the name "mysql" for mysql data sources.
 */
@ATableBuilder(name = "mysql", type = Constants.DATA_SOURCE_TYPE.mysql)
public class MySQLTableBuilder extends AbstractDBTableBuilder implements IDBTableBuilder {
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
        // A dotted name splits into the table first and the schema second, e.g. "roads.gis" gives
        // table roads and schema gis. Parts after the second are ignored.
        if (tableName.contains(".")) {
            String[] arr = tableName.split("\\.");
            tableName = arr[0];
            schema = arr[1];
        }
        //查询SQL获得schema
        if (schema == null) {
            try {
                schema = getSchemaValue();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        this.tableName = tableName;
        this.schema = schema;
        if (isCaseSensitive) {
            tableName = tableName.toLowerCase();
            schema = schema.toLowerCase();
        }

    }

    @Override
    protected String getRemarks(ResultSet columns) throws SQLException {
        return columns.getString(REMARKS);
    }

    @Override
    protected ResultSet getColumns(DatabaseMetaData dbmd, String tableName, String schema) throws SQLException {
        // Uses the resolved fields rather than the parameters.
        ResultSet columns = dbmd.getColumns(cataLog, this.schema, this.tableName.replace("\"", ""), null);
        return columns;
    }

    @Override
    protected IColumn createColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName,
                                   Boolean nullable, Boolean withDefault, String colRemarks) {
        MySQLColumn column = new MySQLColumn(columnName, columnSize, digits, columnTypeName, nullable, withDefault,
                colRemarks, (SQLDialect) this.dialect);
        return column;
    }

    @Override
    protected CompletableFuture<Void> createSpatialIndex(String colname) {
        String indexName = this.createSpatialIndexName(colname);
        //异步执行
        CompletableFuture<Void> promise = CompletableFuture.runAsync(() -> {
            logger.info(mark() + "_" + colname + "创建空间索引");
            // For example: CREATE SPATIAL INDEX sindex_geom_roads ON roads(geom);
            String sql = "CREATE SPATIAL INDEX " + indexName + " ON " + tableName + "(" + colname + ");";
            logger.info("execute sql" + sql);
            this.genericDao.doExecuteSql(sql, null, null);
            Index index = new Index();
            index.setName(indexName);
            index.setUnique(false);
            index.isSpatial(true);
            index.setColname(colname);
            // Registered under the column name, not the index name.
            this.addToIndexMap(colname, index);
        });
        return promise;
    }

    protected Object[] getSpatialInfo(String colunmName) throws SQLException {
        // No lookup happens: this always returns null and an UNKNOWN geometry type.
        Object[] result = new Object[2];
        result[0] = null;
        //UNKNOWN表示 无法判断
        result[1] = com.gartalix.spatial.Constants.GEO_TYPE.UNKNOWN;
        return result;
    }

    @Override
    protected void getTableInfo(DatabaseMetaData dbmd, String tableName) throws SQLException {
        // A null catalog means the lookup is not narrowed by catalog; only the schema and table
        // name filter it.
        ResultSet resultSet = dbmd.getTables(null, this.schema, this.tableName, new String[]{"TABLE", "VIEW"});
        if (resultSet.wasNull()) {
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
                resultSet.close();
                throw new RuntimeException("表/视图" + this.schema + "." + tableName + "不存在");
            }
        }
    }


    /**
     * 获得schema
     *
     * @return schema
     * @throws SQLException SQL查询异常
     */
    protected String getSchemaValue() throws SQLException {
        // Takes the first schema holding a table of this name that has columns. If several schemas
        // match, the row order comes from the server.
        String sql = "select table_schema from information_schema.COLUMNS where table_name=?";
        PreparedStatement pstmt = dbconn.prepareCall(sql);
        pstmt.setString(1, tableName);
        ResultSet resultSet = pstmt.executeQuery();
        if (resultSet.wasNull()) {
            pstmt.close();
            return null;
        }
        if (resultSet.next()) {
            String schema = resultSet.getString("table_schema");
            resultSet.close();
            pstmt.close();
            return schema;
        } else {
            resultSet.close();
            pstmt.close();
            return null;
        }
    }

    protected GeoBuffer getGeoBufferInfoByData(String colunmName) throws SQLException {
        String sql = "select " + colunmName + " from " + this.schema + "." + tableName;
        Map<String, Type> typeMap = new HashMap<>();
        typeMap.put(colunmName, TypeMySQLGeometry.INSTANCE);
        List<Map<String, ?>> rows = this.genericDao.queryBySql(sql, null, null, null, 0, 1, null, SQLTransformer.MAP);
        // An empty result or a null value both give null.
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, ?> data = rows.get(0);
        Object value = data.get(colunmName);
        //为空
        if (value == null) {
            return null;
        }
        // The value must be a GeoBuffer, or the cast throws ClassCastException.
        GeoBuffer geo = (GeoBuffer) data.get(colunmName);
        return geo;
    }

}
