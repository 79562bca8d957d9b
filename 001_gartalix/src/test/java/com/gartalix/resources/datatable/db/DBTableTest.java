/*
 * Drives DbDataSource table access on live PostgreSQL/PostGIS and MariaDB servers. It covers
 * getTable metadata, the map DAO's insert, query, update, remove and scroll paths with nested
 * QueryFilter groups, field-name encoding, the table operator's index and key DDL, error reporting
 * and numeric values. All but the numeric test rebuild their tables through parks or threeParks,
 * so each one starts from known rows and gids. Both servers run the same assertions, apart from
 * the checks guarded as PostgreSQL-only.
 */
package com.gartalix.resources.datatable.db;

import com.gartalix.TestSources;
import com.gartalix.resources.Constants.DATA_SOURCE_TYPE;
import com.gartalix.resources.command.CommandImpl.FieldCommand;
import com.gartalix.resources.command.CommandImpl.SortCommand;
import com.gartalix.resources.command.CommandImpl.SpatialCommand;
import com.gartalix.resources.command.Constants.OPERATION;
import com.gartalix.resources.command.Constants.RELATION;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.FieldEncoder;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IMapDAO;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;
import com.gartalix.type.TypeGeometry;
import com.gartalix.type.Types;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Tables of PostgreSQL/PostGIS and MariaDB through DbDataSource.getTable(..) and its table operator.
 */
class DBTableTest {

    private static DbDataSource[] sources() {
        return new DbDataSource[]{TestSources.postgres(), TestSources.mysql("")};
    }

    private static boolean isPostgres(DbDataSource source) {
        return source.getDataSourceType() == DATA_SOURCE_TYPE.postgreSQL;
    }

    /**
     * Parses WKT with JTS, tags the result with SRID 4326 to match the tables, and wraps it as a
     * jts-kind Geom.
     */
    static Geom geom(String wkt) throws Exception {
        Geometry geometry = new WKTReader().read(wkt);
        geometry.setSRID(4326);
        return new Geom(Constants.SPATIAL_TYPE.jts, geometry);
    }

    private static Map<String, Object> row(String name, int zone, int x) throws Exception {
        Map<String, Object> row = new HashMap<>();
        row.put("name", name);
        row.put("zone", zone);
        // Builds a unit square starting at x: x = 2 gives POLYGON((2 0,3 0,3 1,2 1,2 0)), so the
        // four rows sit at x 2, 4, 6 and 8 and never touch.
        row.put("geom", geom(String.format("POLYGON((%d 0,%d 0,%d 1,%d 1,%d 0))", x, x + 1, x + 1, x, x)));
        return row;
    }

    /**
     * mapped_parks with rows gid 1 "a", 2 "n2", 3 "n3", 4 (no name); row i covers x 2i..2i+1.
     */
    private static IMapDAO<Object> parks(DbDataSource source) throws Exception {
        source.genericDao().doExecuteSql("drop table if exists mapped_parks");
        // PostgreSQL declares a typed geometry(Polygon, 4326) column. The MariaDB column is plain
        // geometry and NOT NULL, because MariaDB allows a spatial index, created in the operator
        // test, only on non-null columns.
        source.genericDao().doExecuteSql(isPostgres(source)
                ? "create table mapped_parks (gid serial primary key, name varchar(40), zone int, geom geometry(Polygon, 4326))"
                : "create table mapped_parks (gid int auto_increment primary key, name varchar(40), zone int, geom geometry not null)");
        IMapDAO<Object> dao = source.getTable("mapped_parks").mapDao();
        dao.insert(row("a", 1, 2));
        dao.insertMany(Arrays.asList(row("n2", 0, 4), row("n3", 1, 6), row(null, 0, 8)));
        return dao;
    }

    /** Field names upper-cased, so they differ from the column names. */
    private static final FieldEncoder UPPER = new FieldEncoder() {
        public String encode(String fieldInDB) {
            return fieldInDB.toUpperCase();
        }

        public String getFieldEncoderName() {
            return "upper";
        }
    };

    /**
     * Pulls one field from each row, in row order; a field a row lacks gives a null entry.
     */
    private static List<Object> column(List<Map<String, Object>> rows, String name) {
        List<Object> values = new ArrayList<>();
        rows.forEach(row -> values.add(row.get(name)));
        return values;
    }

    @Test
    void getTableGivesFieldsKeyAndSpatialInfo() throws Exception {
        for (DbDataSource source : sources()) {
            parks(source);
            ITable table = source.getTable("mapped_parks");
            // Fields come in table column order, and gid is the id field because it is the primary
            // key.
            assertArrayEquals(new String[]{"gid", "name", "zone", "geom"}, table.getFieldNameArr(), source.toString());
            assertEquals(Types.INTEGER, table.fields()[0].getType());
            assertEquals(Types.STRING, table.fields()[1].getType());
            assertTrue(table.fields()[3].getType() instanceof TypeGeometry);
            assertEquals("gid", table.getIdField());
            assertEquals("geom", table.spatialInfo().getSpatialField());
            // Only the PostgreSQL column declares Polygon, so the geo type check is limited to
            // that server.
            assertEquals(4326, table.spatialInfo().getSRID());
            if (isPostgres(source)) {
                assertEquals(Constants.GEO_TYPE.POLYGON, table.spatialInfo().getGeoType());
            }
            // The id field is reported under its encoded name.
            assertEquals("GID", source.getTable("mapped_parks", UPPER).getIdField());
            // Requested fields come back in table order, not in the order given (zone, gid).
            assertArrayEquals(new String[]{"gid", "zone"}, source.getTable("mapped_parks", new String[]{"zone", "gid"}).getFieldNameArr());
        }
    }

    @Test
    void mapDaoWritesQueriesUpdatesAndRemoves() throws Exception {
        for (DbDataSource source : sources()) {
            IMapDAO<Object> dao = parks(source);
            assertEquals(Arrays.asList(3), column(dao.query(new QueryFilter().addFilter("name", OPERATION.EQ, "n3"), null), "gid"));
            // IN picks gids 1 and 3, and because only name is requested each array holds one
            // element, the first being "a" for gid 1.
            List<Object[]> names = dao.queryArray(new QueryFilter().addFilter("gid", OPERATION.IN, 1, 3).setOutputFieldNames("name"), null);
            assertEquals("a", names.get(0)[0]);
            assertEquals(1, names.get(1).length);
            // LFK with "n" picks n2 and n3; "a" and the null name of gid 4 are left out.
            assertEquals(Arrays.asList("n2", "n3"), column(dao.query(new QueryFilter().addFilter("name", OPERATION.LFK, "n"), null), "name"));
            assertEquals(Arrays.asList(4), column(dao.query(new QueryFilter().addFilter("name", OPERATION.IS_NULL), null), "gid"));
            // (gid = 1 or gid = 4) and zone = 1
            QueryFilter group = new QueryFilter().addFilter("gid", OPERATION.EQ, 1).addCommand(new FieldCommand(RELATION.OR, "gid", OPERATION.EQ, 4));
            // The group matches gids 1 and 4, and of these only gid 1 has zone 1, which gives "a".
            assertEquals(Arrays.asList("a"), column(dao.query(new QueryFilter().addCommand(group).addFilter("zone", OPERATION.EQ, 1), null), "name"));
            // Start 1 and end 3 yield gids 2 and 3, so start is zero-based and end is exclusive.
            assertEquals(Arrays.asList(2, 3), column(dao.query(new QueryFilter().setStart(1).setEnd(3), null), "gid"));
            Geom geom = (Geom) dao.query(new QueryFilter().addFilter("gid", OPERATION.EQ, 2), null).get(0).get("geom");
            // changeType converts the read-back Geom in place, so its origin object can be used as
            // a JTS Geometry.
            geom.changeType(Constants.SPATIAL_TYPE.jts);
            // Row 2's square runs from x 4 to 5 and from y 0 to 1.
            assertEquals("Env[4.0 : 5.0, 0.0 : 1.0]", ((Geometry) geom.getOriginGeom()).getEnvelopeInternal().toString());
            if (isPostgres(source)) {
                // The point (4.5, 0.5) lies inside gid 2's square only.
                SpatialCommand intersects = new SpatialCommand(RELATION.AND, "geom", "intersects", geom("POINT(4.5 0.5)"));
                assertEquals(Arrays.asList(2), column(dao.query(new QueryFilter().addCommand(intersects), null), "gid"));
            }
            Map<String, Object> changed = row("changed", 1, 2);
            changed.put("gid", 1);
            // update takes the key from gid in the map and rewrites the name, zone and geom of row
            // 1.
            dao.update(changed);
            // remove takes the id value, so this deletes gid 2.
            dao.remove(2);
            List<Object> ids = new ArrayList<>();
            // try-with-resources closes the scroll even if forEachRemaining throws.
            try (IScroll<Object> scroll = dao.scrollId(new QueryFilter(), null)) {
                scroll.forEachRemaining(ids::add);
            }
            // No order is set on the scroll, so the ids are sorted before being compared with 1, 3
            // and 4.
            assertEquals(Arrays.asList(1, 3, 4), ids.stream().sorted().collect(java.util.stream.Collectors.toList()));
            List<Map<String, Object>> rows = new ArrayList<>();
            try (IScroll<Map<String, Object>> scroll = dao.scroll(new QueryFilter().addFilter("gid", OPERATION.EQ, 1))) {
                scroll.forEachRemaining(rows::add);
            }
            assertEquals(Arrays.asList("changed"), column(rows, "name"));
        }
    }

    private static List<Object> indexNames(DbDataSource source) {
        // Index names come from pg_indexes on PostgreSQL and from information_schema.statistics in
        // MariaDB's test database.
        return column(source.genericDao().queryBySql(isPostgres(source)
                ? "select indexname as name from pg_indexes where tablename = 'mapped_parks'"
                : "select index_name as name from information_schema.statistics where table_schema = 'test' and table_name = 'mapped_parks'", null), "name");
    }

    @Test
    void tableOperatorCreatesAndDropsIndexesAndKeys() throws Exception {
        for (DbDataSource source : sources()) {
            parks(source);
            ITableOperator operator = source.getTableOperator("mapped_parks");
            // getTableColumns keeps the table's column order.
            assertEquals(Arrays.asList("gid", "name", "zone", "geom"), new ArrayList<>(operator.getTableColumns().keySet()));
            assertEquals("gid", operator.getPKColumn());
            // get() waits for the result, so the following checks see the new index.
            operator.createIndex(false, "zone").get();
            operator.createIndex(false, "geom").get();
            // Names follow index_<column>_<table> for plain columns and sindex_<column>_<table>
            // for the geometry column, which toBean marks as spatial.
            assertTrue(indexNames(source).containsAll(Arrays.asList("index_zone_mapped_parks", "sindex_geom_mapped_parks")), source.toString());
            assertTrue(operator.toBean().getIndexMap().get("geom").getSpatial());
            operator.dropIndex("index_zone_mapped_parks").get();
            assertFalse(indexNames(source).contains("index_zone_mapped_parks"));
            assertNull(operator.toBean().getIndexMap().get("zone"));

            source.genericDao().doExecuteSql("drop table if exists keyed_codes");
            source.genericDao().doExecuteSql("create table keyed_codes (code int not null, name varchar(10))");
            source.getTableOperator("keyed_codes").createPK("code").get();
            // A fresh operator is fetched after createPK, and again after dropPK, to read the key
            // as it now stands in the database.
            ITableOperator keyed = source.getTableOperator("keyed_codes");
            assertEquals("code", keyed.getPKColumn());
            keyed.dropPK().get();
            assertNull(source.getTableOperator("keyed_codes").getPKColumn());
        }
    }

    @Test
    void mistakesAreReported() throws Exception {
        for (DbDataSource source : sources()) {
            // getTable on a missing table fails at once with a RuntimeException whose message must
            // hold the text checked here.
            RuntimeException missing = assertThrows(RuntimeException.class, () -> source.getTable("no_such_table"));
            assertTrue(missing.getMessage().contains("不存在"), missing.getMessage());
            IMapDAO<Object> dao = parks(source);
            RuntimeException unknown = assertThrows(RuntimeException.class,
                    () -> dao.query(new QueryFilter().addFilter("no_such_field", OPERATION.EQ, 1), null));
            // An unknown filter field must be named in the error message.
            assertTrue(unknown.getMessage().contains("no_such_field"), unknown.getMessage());
            // Array rows holding only names and zones are expected to end in DataAccessException
            // on both databases.
            assertThrows(DataAccessException.class, () -> dao.insertMany(Arrays.asList(new Object[]{"x", 1}, new Object[]{"y", 2}),
                    new String[]{"name", "zone"}, 10));
        }
    }

    /**
     * table with rows gid 1 "a" zone 1, 2 "b" zone 2, 3 "c" zone 1.
     */
    private static void threeParks(DbDataSource source, String table) {
        source.genericDao().doExecuteSql("drop table if exists " + table);
        source.genericDao().doExecuteSql("create table " + table + " (gid int primary key, name varchar(40), zone int)");
        source.genericDao().doExecuteSql("insert into " + table + " (gid, name, zone) values (1, 'a', 1), (2, 'b', 2), (3, 'c', 1)");
    }

    @Test
    void mapDaoUpdatesTheColumnsOfEncodedFieldNames() throws Exception {
        for (DbDataSource source : sources()) {
            threeParks(source, "encoded_parks");
            // With UPPER the map keys are GID, NAME and ZONE, and the update has to map them back
            // to the gid, name and zone columns.
            IMapDAO<Object> dao = source.getTable("encoded_parks", UPPER).mapDao();
            Map<String, Object> changed = new HashMap<>();
            changed.put("GID", 1);
            changed.put("NAME", "changed");
            changed.put("ZONE", 5);
            dao.update(changed);
            Map<String, Object> other = new HashMap<>();
            other.put("NAME", "other");
            other.put("ZONE", 6);
            ((DBPersistDaoImpl<Object>) dao).updateMap(2, other);
            List<Map<String, Object>> rows = source.genericDao().queryBySql("select name, zone from encoded_parks order by gid", null);
            // Row 3 keeps "c" and zone 1, so only the rows with the given keys changed.
            assertEquals(Arrays.asList("changed", "other", "c"), column(rows, "name"), source.toString());
            assertEquals(Arrays.asList(5, 6, 1), column(rows, "zone"));
        }
    }

    @Test
    void filtersJoinNotAsAndNotAndSkipSortsAndEmptyGroupsInGroups() throws Exception {
        for (DbDataSource source : sources()) {
            threeParks(source, "filtered_parks");
            IMapDAO<Object> dao = source.getTable("filtered_parks").mapDao();
            // zone = 1 and not name = 'a'
            QueryFilter not = new QueryFilter().addFilter("zone", OPERATION.EQ, 1).addCommand(new FieldCommand(RELATION.NOT, "name", OPERATION.EQ, "a"));
            // NOT acts as AND NOT here: the zone 1 rows are gids 1 and 3, and removing name "a"
            // leaves gid 3.
            assertEquals(Arrays.asList(3), column(dao.query(not, null), "gid"), source.toString());
            // (sort, empty group, zone = 2) and (empty group)
            QueryFilter group = new QueryFilter().addCommand(new SortCommand("gid", true)).addCommand(new QueryFilter())
                    .addFilter("zone", OPERATION.EQ, 2);
            QueryFilter hollow = new QueryFilter(RELATION.AND).addCommand(new QueryFilter());
            // The sort and the empty nested filter add no condition inside the group, and the
            // empty AND group adds none either, which leaves zone = 2 and gid 2.
            assertEquals(Arrays.asList(2), column(dao.query(new QueryFilter().addCommand(group).addCommand(hollow), null), "gid"));
        }
    }

    /**
     * numeric_prices: a numeric(8,2) price and a numeric(10) amount.
     */
    @Test
    void numericColumnsKeepTheirValues() throws Exception {
        DbDataSource source = TestSources.postgres();
        source.genericDao().doExecuteSql("drop table if exists numeric_prices");
        source.genericDao().doExecuteSql("create table numeric_prices (code int primary key, price numeric(8,2), amount numeric(10))");
        // 5000000000 is above the int range, so amount has to come back as a BigDecimal that is
        // not narrowed.
        source.genericDao().doExecuteSql("insert into numeric_prices values (1, 12.34, 5000000000)");
        Map<String, Object> row = source.getTable("numeric_prices").mapDao().query(new QueryFilter(), null).get(0);
        // BigDecimal equals also compares scale, so price must keep scale 2 as 12.34.
        assertEquals(new BigDecimal("12.34"), row.get("price"));
        assertEquals(new BigDecimal("5000000000"), row.get("amount"));
    }
}
