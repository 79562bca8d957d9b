/*
 * Reads an Oracle table or view's metadata through JDBC and manages its Oracle Spatial indexes for
 * the table-builder framework. processTableNameAndSchema must run first: it fixes the upper-case
 * tableName and schema fields, and the queries in getTableInfo, getColumns, buildColumns and the
 * spatial SQL use those fields rather than the arguments passed in. buildColumns turns each
 * metadata row into an OracleColumn in database order. Spatial indexes need a row in
 * SDO_GEOM_METADATA_TABLE, which createSpatialIndex inserts before building the index and
 * dropIndex deletes before dropping it.
 */
package com.gartalix.resources.datatablebuilder.db;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatablebuilder.ATableBuilder;
import com.gartalix.resources.datatablebuilder.IColumn;
import com.gartalix.resources.datatablebuilder.IIndex;
import com.gartalix.resources.datatablebuilder.db.column.OracleColumn;
import com.gartalix.resources.datatablebuilder.db.index.Index;
import com.gartalix.resources.dialect.db.SQLDialect;
import com.gartalix.resources.sql.jdbc.SQLTransformer;
import com.gartalix.resources.type.Type;
import com.gartalix.resources.type.TypeOracleGeometry;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

@ATableBuilder(name = "oracle", type = Constants.DATA_SOURCE_TYPE.oracle)
public class OracleTableBuilder extends AbstractDBTableBuilder implements IDBTableBuilder {

  @Override
  protected Constants.DATA_BASE_TYPE processDataBaseType() {
    return Constants.DATA_BASE_TYPE.oracle;
  }

  @Override
  protected void processTableNameAndSchema(String tableName, String schema, Boolean isCaseSensitive) {
    // A dotted name is split with the first part taken as the table and the second as the schema,
    // e.g. roads.gis gives table roads and schema gis; parts past the second are dropped.
    if (tableName.contains(".")) {
      String[] arr = tableName.split("\\.");
      tableName = arr[0];
      schema = arr[1];
    }
    DbDataSource dbDataSource = (DbDataSource) dataSource;
    // With no schema given, the connecting user's schema is used.
    if (schema == null) {
      schema = dbDataSource.getUser();
    }
    // Stored upper-case because Oracle's dictionary keeps unquoted names upper-case and the
    // metadata and SDO lookups compare names exactly.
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
  protected ResultSet getColumns(DatabaseMetaData dbmd, String tableName, String schema)
      throws SQLException {
    // this.tableName this.schema 需要大写
    return dbmd.getColumns(null, this.schema, this.tableName.replace("\"", ""), null);
  }

  @Override
  protected IColumn createColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName, Boolean nullable, Boolean withDefault, String colRemarks) {
    return new OracleColumn(columnName, columnSize, digits, columnTypeName, nullable, withDefault, colRemarks, (SQLDialect) dialect);
  }

  @Override
  public CompletableFuture<Void> dropIndex(String indexName) {
    // The cached index map is tried first; on a miss the index info is reread from the
    // connection's metadata, and an index found in neither place yields null rather than a future.
    IIndex index = (IIndex) indexMap.get(indexName);
    if (index == null) {
      try {
        DatabaseMetaData dbmd = dbconn.getMetaData();
        index = (IIndex) getIndexInfo(dbmd).get(indexName);
      } catch (SQLException e) {
        e.printStackTrace();
        throw new RuntimeException(e);
      }
    }
    if (index == null) {
      return null;
    }
    // The column's spatial metadata row is removed before the superclass drops the index itself.
    if (index.getSpatial()) {
      String sql = "delete from SDO_GEOM_METADATA_TABLE where SDO_OWNER = ? and SDO_TABLE_NAME = ? and SDO_COLUMN_NAME = ?";
      genericDao.doExecuteSql(sql, new Object[]{this.schema, this.tableName, index.getColname()}, null);
    }
    return super.dropIndex(indexName);
  }

  @Override
  protected CompletableFuture<Void> createSpatialIndex(String colname) {
    // 根据 SRID 的单位注册维度信息
    Integer srid = getSRID(colname);
    // The SRID's unit picks the dimension bounds: degree systems get X within ±180 and Y within
    // ±90 with tolerance 0.005, and any other unit gets a fixed ±20037508 square with tolerance
    // 0.5.
    com.gartalix.spatial.Constants.SPATIAL_UNIT unit = com.gartalix.spatial.Constants.getSpatialUnitBySRID(srid);
    StringBuffer inster = new StringBuffer();
    inster.append("INSERT INTO SDO_GEOM_METADATA_TABLE");
    inster.append("(SDO_OWNER,SDO_TABLE_NAME,SDO_COLUMN_NAME,SDO_DIMINFO,SDO_SRID)");
    inster.append(" VALUES  (");
    inster.append("?,?,?,");
    if (unit == com.gartalix.spatial.Constants.SPATIAL_UNIT.degree) {
      inster.append("MDSYS.SDO_DIM_ARRAY (").append("MDSYS.SDO_DIM_ELEMENT('X', -180.0, 180.0, 0.005),").append("MDSYS.SDO_DIM_ELEMENT('Y', -90.0,90.0, 0.005))");
    } else {
      inster.append("MDSYS.SDO_DIM_ARRAY (").append("MDSYS.SDO_DIM_ELEMENT('X', -20037508, 20037508, 0.5),").append("MDSYS.SDO_DIM_ELEMENT('Y', -20037508,20037508, 0.5))");
    }
    inster.append(",");
    // The SRID is written into the SQL text, while owner, table and column are bound to the three
    // placeholders.
    inster.append(srid);
    inster.append(")");
    // Runs synchronously, so the metadata row exists before the asynchronous index build starts.
    genericDao.doExecuteSql(inster.toString(), new Object[]{schema, tableName, colname}, null);
    return CompletableFuture.runAsync(() -> {
      logger.info(mark() + "_" + colname + "创建空间索引");
      String indexName = createSpatialIndexName(colname);
      String sql = "CREATE INDEX " + indexName + " ON " + this.schema + "." + this.tableName + "(" + colname + ") INDEXTYPE IS MDSYS.SPATIAL_INDEX";
      logger.info("execute sql" + sql);
      genericDao.doExecuteSql(sql, null, null);
      // Registered in the index map under the column name only after the CREATE INDEX has run.
      Index index = new Index();
      index.setName(indexName);
      index.setUnique(false);
      index.isSpatial(true);
      index.setColname(colname);
      addToIndexMap(colname, index);
    });
  }

  /**
   * Looks the column up in USER_SDO_GEOM_METADATA by the upper-case table name and returns the
   * SRID from the first row with the generic GEOMETRY type, or null when the column has no
   * metadata entry.
   */
  protected Object[] getSpatialInfo(String colunmName) throws SQLException {
    String sql = "SELECT SRID FROM USER_SDO_GEOM_METADATA WHERE TABLE_NAME = ? AND COLUMN_NAME = ?";
    List<Map<String, ?>> list = genericDao.queryBySql(sql, new Object[]{tableName, colunmName}, null, null, null, null, null, SQLTransformer.MAP);
    if (list.isEmpty()) {
      return null;
    }
    Map<String, ?> data = list.get(0);
    Integer srid = (Integer) data.get("SRID");
    return new Object[]{srid, com.gartalix.spatial.Constants.GEO_TYPE.GEOMETRY};
  }

  @Override
  protected String getCataLog() throws SQLException {
    // Oracle has no catalog level, so null leaves the catalog out of metadata lookups.
    return null;
  }

  @Override
  protected void getTableInfo(DatabaseMetaData dbmd, String tableName)
      throws SQLException {
    // Both tables and views are matched: any row whose type is not TABLE marks a view, the remarks
    // come from the last row, and no rows at all raise an error.
    try (ResultSet resultSet = dbmd.getTables(null, schema, this.tableName, new String[]{"TABLE", "VIEW"})) {
      boolean isNull = true;
      while (resultSet.next()) {
        isNull = false;
        String type = resultSet.getString("TABLE_TYPE");
        this.tableRemarks = resultSet.getString("REMARKS");
        if (!"TABLE".equalsIgnoreCase(type)) {
          this.isView = true;
        }

      }
      if (isNull) {
        throw new RuntimeException("表/视图" + schema + "." + tableName + "不存在");
      }
    }
  }

  @Override
  protected void buildColumns(DatabaseMetaData dbmd, String tableName, String schema)
      throws SQLException {
    // 为了 维护列的顺序 使用 columnNames 保存 columnName 然后转为数组
    List<String> columnNames = new ArrayList<>();
    try (ResultSet columns = getColumns(dbmd, tableName, schema)) {
      final Set<String> colnameSet = new HashSet<>();
      boolean isNull = true;
      while (columns.next()) {
        isNull = false;
        final String columName = columns.getString("COLUMN_NAME");
        colnameSet.add(columName);
        final Short columType = columns.getShort("DATA_TYPE");
        final Integer columSize = columns.getInt("COLUMN_SIZE");
        Integer digits = 0;
        String columTypeName = columns.getString("TYPE_NAME");
        boolean nullable = false;
        boolean withDefault = false;
        // Other types keep 0 digits.
        if (columType.shortValue() == Types.DECIMAL || columType.shortValue() == Types.NUMERIC) {
          digits = columns.getInt("DECIMAL_DIGITS");
        }
        // The unknown state is treated as not null.
        if (columns.getInt("NULLABLE") == DatabaseMetaData.columnNullable) {
          nullable = true;
        } else {
          nullable = false;
        }
        // Only whether a default exists is kept, not its text.
        withDefault = columns.getString("COLUMN_DEF") != null;
        String colRemarks = this.getRemarks(columns);
        IColumn column = createColumn(columName, columSize, digits, columTypeName, nullable, withDefault, colRemarks);
        columnMap.put(column.getColumnName(), column);
        columnNames.add(column.getColumnName());
      }
      // A name that matched no column rows is an error rather than an empty schema.
      if (isNull) {
        throw new RuntimeException(schema + "." + tableName + "获取列失败");
      }


      this.columnArray = columnNames.toArray(new String[columnNames.size()]);
    }
  }

  /**
   * Samples the geometry of the first row returned (offset 0, one row), read through the Oracle
   * geometry type mapping; returns null when the table is empty or that value is null.
   */
  protected GeoBuffer getGeoBufferInfoByData(String colunmName) throws SQLException {
    String sql = "select " + colunmName + " from " + this.schema + "." + this.tableName;

    Map<String, Type> typeMap = new HashMap<>();
    typeMap.put(colunmName, TypeOracleGeometry.INSTANCE);
    List<Map<String, ?>> list = genericDao.queryBySql(sql, null, null, typeMap, 0, 1, null, SQLTransformer.MAP);
    if (list.isEmpty()) {
      return null;
    }
    Map<String, ?> data = list.get(0);
    Object value = data.get(colunmName);
    if (value == null) {
      return null;
    }
    return (GeoBuffer) data.get(colunmName);
  }
}
