/*
 * Resolves which PostgreSQL table and schema to work on, then reads that table's columns through
 * JDBC metadata and turns each one into a PostgresColumn. Spatial indexes are built in a
 * background task and recorded in the index map once the SQL has run. processTableNameAndSchema
 * must run first, because getColumns, createSpatialIndex and getSpatialInfo all read the tableName
 * and schema fields it sets.
 */
package com.gartalix.resources.datatable.db.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.db.operate.column.PostgresColumn;
import com.gartalix.resources.datatable.operate.ATableOperator;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.Index;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.jdbc.IJDBCTransformer;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * PostgreSQL/PostGIS operator: the SRID and geometry type of a column come from PostGIS's
 * geometry_columns, and spatial indexes use gist.
 */
@ATableOperator(name = "postgresql", type = Constants.DATA_SOURCE_TYPE.postgreSQL)
public class PostgresTableOperator extends AbstractDBTableOperator implements IDBTableOperator {

    /**
     * A dotted name is schema.table; otherwise the schema is the one the table is found in.
     */
    @Override
    protected void processTableNameAndSchema(String tableName, String schema, Boolean isCaseSensitive) {
        // The schema comes first in a dotted name, the reverse of the MySQL operator:
        // "public.roads" gives schema public and table roads. Any parts after the second are
        // ignored.
        if (tableName.contains(".")) {
            String[] arr = tableName.split("\\.");
            schema = arr[0];
            tableName = arr[1];
        }
        // A SQLException from looking up the schema is rethrown unchecked, so callers see a
        // RuntimeException.
        if (schema == null) {
            try {
                schema = getSchemaValue();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        this.tableName = tableName;
        this.schema = schema;
    }

    @Override
    protected String getRemarks(ResultSet columns) throws SQLException {
        return columns.getString(REMARKS);
    }

    @Override
    protected ResultSet getColumns(DatabaseMetaData dbmd, String tableName, String schema) throws SQLException {
        // Reads the resolved fields and ignores the tableName and schema parameters. A null column
        // pattern returns every column.
        return dbmd.getColumns(cataLog, this.schema, this.tableName, null);
    }

    @Override
    protected IColumn createColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName,
                                   Boolean nullable, String defaultValue, String colRemarks) {
        return new PostgresColumn(columnName, columnSize, digits, columnTypeName, nullable, defaultValue, colRemarks, this.dialect);
    }

    @Override
    protected CompletableFuture<Object> createSpatialIndex(String colname) {
        // The name is computed on the calling thread, before the asynchronous task starts.
        String indexName = this.createSpatialIndexName(colname);
        // With no executor given, supplyAsync runs on the common ForkJoinPool. The future
        // completes with null, or exceptionally if the SQL fails, and in that case the index is
        // not registered.
        return CompletableFuture.supplyAsync(() -> {
            logger.info(mark() + "_" + colname + "创建空间索引");
            // The dialect qualifies the table name, so the statement reads CREATE INDEX <name> ON
            // <qualified table> USING gist (<column>).
            String sql = "CREATE INDEX " + indexName + " ON "
                    + ((ISQLDialect) this.dialect).processTableNameAndSchema(this.schema, this.tableName) + " USING gist (" + colname + ")";
            logger.info("execute sql" + sql);
            this.genericDao.doExecuteSql(sql, null, null);
            Index index = new Index();
            index.setName(indexName);
            index.setUnique(false);
            index.isSpatial(true);
            index.setColname(colname);
            // The index is keyed by its column name, not by the index name.
            this.addToIndexMap(colname, index);
            return null;
        });
    }

    /**
     * {SRID, GEO_TYPE} of the column in PostGIS's geometry_columns; a SRID of 0 (none declared) is
     * left to the data.
     */
    @Override
    protected Object[] getSpatialInfo(String colunmName) throws SQLException {
        String sql = "select srid, type from geometry_columns where f_table_schema = ? and f_table_name = ? and f_geometry_column = ?";
        List<Map<String, Object>> rows = this.genericDao.queryBySql(sql, new Object[]{this.schema, this.tableName, colunmName},
                null, null, null, null, null, IJDBCTransformer.MAP);
        // No row means the column is not registered in geometry_columns.
        if (rows.isEmpty()) {
            return null;
        }
        Integer srid = ((Number) rows.get(0).get("srid")).intValue();
        // PostGIS's GEOMETRYCOLLECTION becomes COLLECTION to match the enum constant; valueOf
        // throws for any other name not in GEO_TYPE.
        String type = ((String) rows.get(0).get("type")).replace("GEOMETRYCOLLECTION", "COLLECTION");
        return new Object[]{srid == 0 ? null : srid, com.gartalix.spatial.Constants.GEO_TYPE.valueOf(type)};
    }
}
