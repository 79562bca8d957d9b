/*
 * Runs the same data-access checks on each source from sources(), a PostgreSQL one and a
 * MySQL-family one, through the IJDBCGenericDao that genericDao() returns. The helpers fill and
 * numbers drop and recreate their table first, so the tests do not depend on run order; tests that
 * share a table name on one source would clash if run at once. Covered are batch inserts with a
 * short last batch, generated keys, paging by start and end row, results as maps, arrays or single
 * values, scrolling, the check that values and types match, and the deprecated direct SQL calls.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.TestSources;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.type.Type;
import com.gartalix.type.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SQL through genericDao() on PostgreSQL and MariaDB.
 */
class JDBCGenericDaoTest {
    /**
     * Bind types for dao_t's three columns, in insert order: n, name, v.
     */
    static final Type[] ROW_TYPES = {Types.INTEGER, Types.STRING, Types.DOUBLE};

    static List<DbDataSource> sources() {
        List<DbDataSource> list = new ArrayList<>();
        // TestSources supplies the fixture databases; mysql is called with an empty string.
        list.add(TestSources.postgres());
        list.add(TestSources.mysql(""));
        return list;
    }

    /**
     * Recreates dao_t and inserts rows i = 0..rows-1 as (i, "r"+i, i/2.0) with a batch size of 3.
     * For 7 rows that is batches of 3, 3 and 1, so the last, partial batch must also be sent.
     */
    static IJDBCGenericDao fill(DbDataSource source, int rows) {
        IJDBCGenericDao dao = source.genericDao();
        dao.doExecuteSql("drop table if exists dao_t");
        dao.doExecuteSql("create table dao_t (n integer, name varchar(20), v double precision)");
        List<Object[]> data = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            data.add(new Object[]{i, "r" + i, i / 2.0});
        }
        dao.doBatchExecuteSql("insert into dao_t (n, name, v) values (?, ?, ?)", data, ROW_TYPES, 3);
        return dao;
    }

    @ParameterizedTest
    @MethodSource("sources")
    void batchInsertKeepsTheRowsPastTheLastFullBatch(DbDataSource source) {
        IJDBCGenericDao dao = fill(source, 7);
        // A count of 7 shows that all three batches were written, including the single-row last
        // one, even though the counted query ends in order by.
        assertEquals(7L, dao.getCountBySql("select * from dao_t order by n", null, null));
    }

    @ParameterizedTest
    @MethodSource("sources")
    void insertReturnsItsGeneratedKey(DbDataSource source) {
        IJDBCGenericDao dao = source.genericDao();
        dao.doExecuteSql("drop table if exists dao_key");
        // The key column type differs by database: auto_increment for the mysql type and serial
        // otherwise, chosen by the enum constant's name.
        String serial = source.getDataSourceType().name().equals("mysql") ? "integer auto_increment" : "serial";
        dao.doExecuteSql("create table dao_key (id " + serial + " primary key, name varchar(20))");
        // This first insert passes null types and its result is ignored; it exists only so that
        // the next row gets key 2.
        dao.doExecuteSql("insert into dao_key (name) values (?)", new Object[]{"a"}, null);
        // The returned list holds the generated key of the one inserted row; it is read through
        // Number because the drivers return different key classes.
        List<Object> keys = dao.doExecuteSql("insert into dao_key (name) values (?)", new Object[]{"b"}, new Type[]{Types.STRING});
        assertEquals(2, ((Number) keys.get(0)).intValue());
    }

    @ParameterizedTest
    @MethodSource("sources")
    void queriesAsMapsArraysAndOneFieldWithPaging(DbDataSource source) {
        IJDBCGenericDao dao = fill(source, 7);
        // The two-argument form gives one map per row keyed by column label; n >= 2 over 0..6
        // selects the five rows 2 to 6, and row 2 has v = 2/2.0 = 1.0.
        List<Map<String, Object>> maps = dao.queryBySql("select n, name, v from dao_t where n >= ? order by n", new Object[]{2});
        assertEquals(5, maps.size());
        assertEquals("r2", maps.get(0).get("name"));
        assertEquals(1.0, ((Number) maps.get(0).get("v")).doubleValue());

        // Start 2 and end 5 give the rows at positions 2, 3 and 4, so the end is exclusive: n = 2,
        // 3, 4 and the names r2 to r4. ARRAY returns each row as an Object[] in select order.
        List<Object[]> page = dao.queryBySql("select n, name from dao_t order by n", null, null, null, 2, 5, null, IJDBCTransformer.ARRAY);
        assertEquals(3, page.size());
        assertEquals(2, ((Number) page.get(0)[0]).intValue());
        assertEquals("r4", page.get(2)[1]);

        // ONEFILED reduces each row to its single column value; the map gives the result type for
        // name, and -1 for both start and end means no paging.
        List<Object> names = dao.queryBySql("select name from dao_t where n = ? and name = ?", new Object[]{3, "r3"},
                new Type[]{Types.INTEGER, Types.STRING}, Collections.singletonMap("name", Types.STRING), -1, -1, null, IJDBCTransformer.ONEFILED);
        assertEquals(Collections.singletonList("r3"), names);
    }

    @ParameterizedTest
    @MethodSource("sources")
    void scrollReadsToTheEndAndCloses(DbDataSource source) throws Exception {
        IJDBCGenericDao dao = fill(source, 5);
        // Reads n over 0..4 in order; a sum of 0+1+2+3+4 = 10 shows each row came once before
        // hasNext turned false.
        IScroll<Object[]> scroll = dao.scrollBySql("select n from dao_t order by n", null, null, null, -1, -1, 2, IJDBCTransformer.ARRAY);
        int sum = 0;
        while (scroll.hasNext()) {
            sum += ((Number) scroll.next()[0]).intValue();
        }
        scroll.close();
        assertEquals(10, sum);
    }

    @ParameterizedTest
    @MethodSource("sources")
    void valuesAndTypesOfDifferentLengthsFail(DbDataSource source) {
        IJDBCGenericDao dao = fill(source, 1);
        // Two values with only one type must fail with DataAccessException rather than bind part
        // of the values.
        assertThrows(DataAccessException.class, () -> dao.doExecuteSql("insert into dao_t (n, name) values (?, ?)",
                new Object[]{1, "x"}, new Type[]{Types.INTEGER}));
        // doExecuteSql accepts null types, as numbers() relies on, but the batch form is expected
        // to fail when types is null and each row has one value.
        assertThrows(DataAccessException.class, () -> dao.doBatchExecuteSql("insert into dao_t (n) values (?)",
                Collections.singletonList(new Object[]{1}), null, 10));
    }

    @ParameterizedTest
    @MethodSource("sources")
    @SuppressWarnings("deprecation")
    void deprecatedStatementsRun(DbDataSource source) throws Exception {
        fill(source, 3);
        // The expected results follow JDBC Statement.execute: false for an update and true when
        // the statement yields a result set.
        assertFalse(source.executeSqlCommand("update dao_t set name = 'z' where n = 1"));
        assertTrue(source.executeSqlCommand("select 1"));
        // Reads back the row that the update above changed to z.
        java.sql.ResultSet rows = source.getSqlQuery("select name from dao_t where n = 1");
        assertTrue(rows.next());
        assertEquals("z", rows.getString("name"));
    }

    /**
     * Like fill, but builds a one-column table of 0..rows-1 with one insert statement per row and
     * null types.
     */
    static IJDBCGenericDao numbers(DbDataSource source, String table, int rows) {
        IJDBCGenericDao dao = source.genericDao();
        dao.doExecuteSql("drop table if exists " + table);
        dao.doExecuteSql("create table " + table + " (n integer)");
        for (int i = 0; i < rows; i++) {
            dao.doExecuteSql("insert into " + table + " (n) values (?)", new Object[]{i}, null);
        }
        return dao;
    }

    @ParameterizedTest
    @MethodSource("sources")
    void aStartRowWithoutAnEndSkipsTheRowsBeforeIt(DbDataSource source) {
        IJDBCGenericDao dao = numbers(source, "dao_numbers", 5);
        // A start row of 2 with an end of -1 skips the first two rows and returns the rest, which
        // for 0..4 is 2, 3 and 4.
        List<Object> rest = dao.queryBySql("select n from dao_numbers order by n", null, null, null, 2, -1, null, IJDBCTransformer.ONEFILED);
        assertEquals(3, rest.size());
        assertEquals(2, ((Number) rest.get(0)).intValue());
    }
}
