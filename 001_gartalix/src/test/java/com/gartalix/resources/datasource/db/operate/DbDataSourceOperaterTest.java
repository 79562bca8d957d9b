/*
 * Runs schema-level operations of DbDataSource on live servers: listing tables with their schema
 * prefix, checking that schemas and tables exist, dropping tables, and building a PostgreSQL table
 * from a TableSchemaBean. The listing tests each create and drop a table of their own per source.
 * The schema-bean tests read the created columns back through information_schema. They also check
 * that a failed create leaves no sequence and that MariaDB and Kingbase refuse to create.
 */
package com.gartalix.resources.datasource.db.operate;

import com.gartalix.TestSources;
import com.gartalix.resources.Constants.DATA_SOURCE_TYPE;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.datatable.operate.FieldDefaultValueBean;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.dialect.db.postgresql.PostgreSQLDialect;
import com.gartalix.resources.sql.jdbc.IJDBCTransformer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * tables(), schemas, hasSchema, hasTable, drop and createTableBySchemaBean on PostgreSQL, MariaDB and
 * Kingbase (the kingbase8 driver against PostgreSQL).
 */
class DbDataSourceOperaterTest {

    private static DbDataSource[] sources() {
        return new DbDataSource[]{TestSources.postgres(), TestSources.mysql(""), TestSources.kingbase()};
    }

    private static String table(DbDataSource source) {
        // Gives one table per source type, such as ops_postgresql, ops_mysql and ops_kingbase.
        // This matters because the PostgreSQL and Kingbase sources point at the same test database
        // and would otherwise clash.
        return "ops_" + source.getDataSourceType().name().toLowerCase();
    }

    private static void createPlainTable(DbDataSource source) {
        // Dropping first keeps the test repeatable when an earlier run left the table behind.
        source.genericDao().doExecuteSql("drop table if exists " + table(source));
        source.genericDao().doExecuteSql("create table " + table(source) + " (id int primary key)");
    }

    @Test
    void tablesNamesEachTableWithItsSchema() {
        for (DbDataSource source : sources()) {
            createPlainTable(source);
            // MariaDB reports its database, test, as the schema, while the PostgreSQL-protocol
            // servers use public; tables() qualifies names as schema.table.
            String schema = source.getDataSourceType() == DATA_SOURCE_TYPE.mysql ? "test" : "public";
            assertTrue(Arrays.asList(source.tables()).contains(schema + "." + table(source)), source.toString());
            source.drop(table(source));
        }
    }

    @Test
    void hasTableIsFalseAfterDrop() {
        for (DbDataSource source : sources()) {
            createPlainTable(source);
            assertTrue(source.hasTable(table(source)));
            source.drop(table(source));
            assertFalse(source.hasTable(table(source)));
        }
    }

    @Test
    void schemasAndHasSchema() {
        for (DbDataSource source : sources()) {
            String schema = source.getDataSourceType() == DATA_SOURCE_TYPE.mysql ? "test" : "public";
            assertTrue(source.schemas().contains(schema));
            assertTrue(source.hasSchema(schema));
            assertFalse(source.hasSchema("no_such_schema"));
        }
    }

    /**
     * Size and digits may be null for types without a length or scale, as the id, code and geom
     * columns pass them.
     */
    private static ColumnBean column(String name, String type, Integer size, Integer digits, boolean nullable) {
        ColumnBean column = new ColumnBean();
        column.setColumnName(name);
        column.setColumnTypeName(type);
        column.setColumnSize(size);
        column.setDigits(digits);
        column.setNullable(nullable);
        return column;
    }

    /**
     * id serial key, name varchar(50) not null, price numeric(10,2), code drawing from a sequence,
     * geom geometry(Point,4326).
     */
    private static TableSchemaBean roads(String tableName) {
        TableSchemaBean bean = new TableSchemaBean();
        bean.setTableName(tableName);
        ColumnBean id = column("id", "serial", null, null, false);
        id.setPK();
        ColumnBean code = column("code", "int8", null, null, true);
        FieldDefaultValueBean sequence = new FieldDefaultValueBean();
        // A sequence-type default makes createTableBySchemaBean back code with a sequence named
        // <table>_code_seq, which is the name the tests clean up and look for.
        sequence.setType(FieldDefaultValueBean.VALUE_TYPE.sequence);
        code.setFieldDefaultValue(sequence);
        for (ColumnBean column : new ColumnBean[]{id, column("name", "varchar", 50, null, false),
                column("price", "numeric", 10, 2, true), code, column("geom", "geometry(Point,4326)", null, null, true)}) {
            // The create test expects the columns in this insertion order: id, name, price, code,
            // geom.
            bean.getColumnMap().put(column.getColumnName(), column);
        }
        return bean;
    }

    @Test
    void createTableBySchemaBeanOnPostgres() {
        DbDataSource source = TestSources.postgres();
        source.genericDao().doExecuteSql("drop table if exists schema_bean_roads");
        // Both the table and its code sequence are cleared, so the create starts from nothing.
        source.genericDao().doExecuteSql("drop sequence if exists schema_bean_roads_code_seq");
        source.createTableBySchemaBean(roads("schema_bean_roads"));
        try {
            assertTrue(source.hasTable("schema_bean_roads"));
            List<Object[]> columns = source.genericDao().queryBySql("select column_name, udt_name, character_maximum_length, numeric_scale, is_nullable"
                            + " from information_schema.columns where table_name = ? order by ordinal_position",
                    new Object[]{"schema_bean_roads"}, null, null, null, null, null, IJDBCTransformer.ARRAY);
            // serial shows up as int4 with scale 0 and NO nullable, as the key column.
            assertEquals("[id, int4, null, 0, NO]", Arrays.toString(columns.get(0)));
            assertEquals("[name, varchar, 50, null, NO]", Arrays.toString(columns.get(1)));
            // numeric(10,2) has no character length and scale 2; its precision of 10 is not among
            // the selected columns.
            assertEquals("[price, numeric, null, 2, YES]", Arrays.toString(columns.get(2)));
            assertEquals("[code, int8, null, 0, YES]", Arrays.toString(columns.get(3)));
            // udt_name gives only the bare geometry type, so the SRID 4326 is checked after an
            // insert through ST_SRID.
            assertEquals("[geom, geometry, null, null, YES]", Arrays.toString(columns.get(4)));

            // Only name and geom are given, so id and code take their defaults.
            source.genericDao().doExecuteSql("insert into schema_bean_roads (name, geom) values ('a', ST_GeomFromText('POINT(1 2)', 4326))");
            Map<String, Object> row = source.genericDao().queryBySql("select id, code, ST_SRID(geom) as srid from schema_bean_roads",
                    null, null, null, null, null, null, IJDBCTransformer.MAP).get(0);
            assertEquals(1, ((Number) row.get("id")).intValue());
            // The first row is expected to get 0 from the code sequence, while serial starts id at
            // 1.
            assertEquals(0, ((Number) row.get("code")).intValue());
            assertEquals(4326, ((Number) row.get("srid")).intValue());
        } finally {
            source.drop("schema_bean_roads");
            // The sequence goes after the table, because PostgreSQL refuses to drop a sequence
            // that a column default still uses unless told to cascade.
            source.genericDao().doExecuteSql("drop sequence if exists schema_bean_roads_code_seq");
        }
    }

    @Test
    void aFailedCreateLeavesNoSequenceBehind() {
        DbDataSource source = TestSources.postgres();
        source.genericDao().doExecuteSql("drop sequence if exists already_taken_code_seq");
        source.genericDao().doExecuteSql("drop table if exists already_taken");
        // The existing already_taken table makes the create fail, and the failure must surface as
        // DataAccessException.
        source.genericDao().doExecuteSql("create table already_taken (id int)");
        try {
            assertThrows(DataAccessException.class, () -> source.createTableBySchemaBean(roads("already_taken")));
            // This runs the dialect's existence query for the sequence, bound to its name; an
            // empty result shows that no sequence is left after the failure.
            assertTrue(source.genericDao().queryBySql(PostgreSQLDialect.INSTANCE.hasSequenceSql("already_taken_code_seq"),
                    new Object[]{"already_taken_code_seq"}, null, null, null, null, null, IJDBCTransformer.ARRAY).isEmpty());
        } finally {
            source.drop("already_taken");
        }
    }

    @Test
    void databasesWithoutAFieldDialectRefuseToCreateTables() {
        for (DbDataSource source : new DbDataSource[]{TestSources.mysql(""), TestSources.kingbase()}) {
            // Both sources throw UnsupportedOperationException, and hasTable confirms nothing was
            // created.
            assertThrows(UnsupportedOperationException.class, () -> source.createTableBySchemaBean(roads("refused_roads")));
            assertFalse(source.hasTable("refused_roads"));
        }
    }
}
