/*
 * Implements the database operator: each metadata method borrows a connection from the data
 * source's pool, reads DatabaseMetaData, and lets try-with-resources close both the connection and
 * the result set, wrapping any SQLException in DataAccessException. tables, schemas and hasTable
 * each ask supportsSchemasInTableDefinitions whether to read schema or catalog columns. hasSchema
 * reuses schemas, and drop and table creation both end in execute, which runs a list of statements
 * in one transaction.
 */
package com.gartalix.resources.datasource.db.operate;

import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.dialect.sql.ISQLDialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers the table and schema questions of a database through JDBC DatabaseMetaData. Databases
 * without schemas (MySQL) name their databases (catalogs) in the schema's place. Subclasses give
 * the schema to list tables in and how a table is named.
 */
public abstract class AbstractDBDataSourceOperater implements IDBDataSourceOperater {
    /**
     * Both tables and views are listed and matched; every getTables call here passes this same
     * array.
     */
    protected static final String[] TABLE_TYPES = new String[]{"TABLE", "VIEW"};

    /**
     * The schema tables() lists tables of; null lists every schema.
     */
    public abstract String getSchemaWhenGetTables(DbDataSource pool);

    /**
     * The name tables() reports for a table of a schema.
     */
    public abstract String getTableName(String schema, String tableName);

    @Override
    public String[] tables(DbDataSource pool) {
        try (Connection conn = pool.connection().getConnection()) {
            DatabaseMetaData meta = conn.getMetaData();
            boolean useSchemas = meta.supportsSchemasInTableDefinitions();
            List<String> names = new ArrayList<>();
            // The search is bounded to the connection's own catalog, and the '%' pattern matches
            // every table name.
            try (ResultSet rs = meta.getTables(conn.getCatalog(), getSchemaWhenGetTables(pool), "%", TABLE_TYPES)) {
                while (rs.next()) {
                    // getTableName receives the row's schema, or its catalog when schemas are
                    // unsupported, together with the bare name, e.g. "public" and "roads".
                    String schema = useSchemas ? rs.getString("TABLE_SCHEM") : rs.getString("TABLE_CAT");
                    names.add(getTableName(schema, rs.getString("TABLE_NAME")));
                }
            }
            return names.toArray(new String[0]);
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public List<String> schemas(DbDataSource pool) {
        try (Connection conn = pool.connection().getConnection()) {
            DatabaseMetaData meta = conn.getMetaData();
            boolean useSchemas = meta.supportsSchemasInTableDefinitions();
            List<String> schemas = new ArrayList<>();
            // The row column read below must match the result set chosen here: TABLE_SCHEM for
            // getSchemas, TABLE_CAT for getCatalogs.
            try (ResultSet rs = useSchemas ? meta.getSchemas() : meta.getCatalogs()) {
                while (rs.next()) {
                    schemas.add(rs.getString(useSchemas ? "TABLE_SCHEM" : "TABLE_CAT"));
                }
            }
            return schemas;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public Boolean hasSchema(DbDataSource pool, String schema) {
        // Each call reads the full list afresh, so it opens a connection every time.
        return schemas(pool).contains(schema);
    }

    /**
     * The name may carry its schema, "schema.table"; without one the schema of tables() is
     * searched.
     */
    @Override
    public Boolean hasTable(DbDataSource pool, String tableName) {
        String schema = getSchemaWhenGetTables(pool);
        String name = tableName;
        // Only the first dot splits, so "a.b.c" gives schema "a" and name "b.c".
        int dot = tableName.indexOf('.');
        if (dot >= 0) {
            schema = tableName.substring(0, dot);
            name = tableName.substring(dot + 1);
        }
        try (Connection conn = pool.connection().getConnection()) {
            DatabaseMetaData meta = conn.getMetaData();
            boolean useSchemas = meta.supportsSchemasInTableDefinitions();
            // Without schema support, the schema (prefix or tables() schema) is used as the
            // catalog and no schema is passed; with schema support, or with no schema at all, the
            // connection's own catalog is searched.
            String catalog = useSchemas || schema == null ? conn.getCatalog() : schema;
            try (ResultSet rs = meta.getTables(catalog, useSchemas ? schema : null, name, TABLE_TYPES)) {
                while (rs.next()) {
                    // the name is a LIKE pattern, where '_' matches any character
                    if (name.equals(rs.getString("TABLE_NAME"))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public void drop(DbDataSource dataSource, String tablename) {
        // Runs as a single-statement transaction through execute.
        execute(dataSource, new String[]{"DROP TABLE " + tablename});
    }

    @Override
    public void createTableBySchemaBean(DbDataSource dataSource, TableSchemaBean tableSchemaBean) {
        createTableByBuilderBean(dataSource, tableSchemaBean);
    }

    /**
     * Runs the statements the dialect writes for the bean (sequences, table, comments) in one
     * transaction.
     */
    @Override
    public void createTableByBuilderBean(DbDataSource dataSource, TableSchemaBean tableSchemaBean) {
        // The dialect is picked by the data source type, so each database gets its own DDL syntax.
        ISQLDialect dialect = ISQLDialect.getSQLDialect(dataSource.getDataSourceType());
        execute(dataSource, dialect.getCreateTableSQLS(tableSchemaBean));
    }

    protected void execute(DbDataSource dataSource, String[] sqls) {
        try (Connection conn = dataSource.connection().getConnection()) {
            // The connection's autocommit setting is saved here and restored in finally, so the
            // pooled connection is returned in the state it was borrowed in.
            boolean autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            try (Statement statement = conn.createStatement()) {
                for (String sql : sqls) {
                    statement.execute(sql);
                }
                // The commit comes only after every statement has run; the first failing statement
                // ends the loop, rolls back the earlier ones, and reaches the outer catch, which
                // rethrows it as DataAccessException.
                conn.commit();
            } catch (SQLException e) {
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(autoCommit);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }
}
