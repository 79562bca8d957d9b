/*
 * Each test gets a new geodatabase holding a lots table with the shared test schema, and works
 * through the table's map DAO. writeAndQuery inserts five rows, codes 1 to 5, each with a unit
 * square placed at x = 0, 2, 4, 6, 8. It then checks equality, comparison, spatial, paged, IN and
 * scroll queries against those values. The squares are two units apart, so a shape intersects a
 * known set of rows.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.resources.command.CommandImpl.SpatialCommand;
import com.gartalix.resources.command.Constants.OPERATION;
import com.gartalix.resources.command.Constants.RELATION;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datasource.fgdb.FGDBDataSource;
import com.gartalix.resources.datasource.fgdb.FGDBDataSourceTest;
import com.gartalix.resources.datasource.fgdb.FGDB_ESRIShell;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.dao.IMapDAO;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Rows written and read through FGBDTable.mapDao() on a geodatabase made here.
 */
class FGBDTableTest {

    static Geom square(int x) throws Exception {
        // square(2) gives POLYGON((2 0,3 0,3 1,2 1,2 0)), the unit square from x = 2 to 3.
        return new Geom(Constants.SPATIAL_TYPE.jts, new WKTReader().read(
                "POLYGON((" + x + " 0," + (x + 1) + " 0," + (x + 1) + " 1," + x + " 1," + x + " 0))"));
    }

    static Map<String, Object> bean(String name, int code, int x) throws Exception {
        Map<String, Object> bean = new HashMap<>();
        bean.put("name", name);
        bean.put("code", code);
        // val is code times 1.5, for example 3 gives 4.5. born and data are left out of the bean.
        bean.put("val", code * 1.5);
        bean.put("SHAPE", square(x));
        return bean;
    }

    static List<Object> column(List<Map<String, Object>> rows, String name) {
        List<Object> values = new ArrayList<>();
        rows.forEach(row -> values.add(row.get(name)));
        return values;
    }

    static ITable table() throws Exception {
        // A new temporary directory per call keeps tests from sharing tables.
        String gdbPath = new File(Files.createTempDirectory("fgdb").toFile(), "test.gdb").getPath();
        FGDB_ESRIShell.create(gdbPath);
        FGDBDataSource ds = new FGDBDataSource(gdbPath);
        ds.createTableBySchemaBean(FGDBDataSourceTest.schema("lots"));
        return ds.getTable("lots");
    }

    @Test
    void writeAndQuery() throws Exception {
        ITable table = table();
        IMapDAO<Object> dao = table.mapDao();
        dao.insert(bean("a", 1, 0));
        dao.insertMany(Arrays.asList(bean("b", 2, 2), bean("o'c", 3, 4)));
        // This insertMany form takes value arrays, the field names they follow and a batch size of
        // 10.
        dao.insertMany(Arrays.asList(new Object[]{"d", 4, square(6)}, new Object[]{"e", 5, square(8)}),
                new String[]{"name", "code", "SHAPE"}, 10);

        // The apostrophe in o'c must survive the step that turns the filter value into an OGR SQL
        // literal.
        List<Map<String, Object>> oc = dao.query(new QueryFilter().addFilter("name", OPERATION.EQ, "o'c"), null);
        assertEquals(Arrays.asList(3), column(oc, "code"));
        Geom shape = (Geom) oc.get(0).get("SHAPE");
        shape.changeType(Constants.SPATIAL_TYPE.jts);
        // The SRID 4326 set on the schema's SHAPE column comes back on the read geometry.
        assertEquals(4326, ((Geometry) shape.getOriginGeom()).getSRID());
        // Codes above 3 are 4 and 5, which are d and e.
        assertEquals(Arrays.asList("d", "e"), column(dao.query(new QueryFilter().addFilter("code", OPERATION.GT, 3), null), "name"));
        // The line runs along y = 0.5 from x = 0.5 to 2.5. It crosses the squares at x 0 to 1 and
        // 2 to 3, codes 1 and 2, and stops before the square at 4.
        SpatialCommand touches = new SpatialCommand(RELATION.AND, "SHAPE", "intersects",
                new Geom(Constants.SPATIAL_TYPE.jts, new WKTReader().read("LINESTRING(0.5 0.5,2.5 0.5)")));
        List<Object[]> rows = dao.queryArray(new QueryFilter().addCommand(touches).setOutputFieldNames("code"), null);
        assertEquals(2, rows.size());
        assertEquals(Arrays.asList(1, 2), Arrays.asList(rows.get(0)[0], rows.get(1)[0]));
        // In insertion order a, b, o'c, d, e, start 1 and end 3 return positions 1 and 2. The
        // start is counted from zero and included, and the end is excluded.
        assertEquals(Arrays.asList("b", "o'c"), column(dao.query(new QueryFilter().setStart(1).setEnd(3), null), "name"));
        // an end before the start: no rows
        assertEquals(Collections.emptyList(), dao.query(new QueryFilter().setStart(3).setEnd(1), null));
        List<Object> names = new ArrayList<>();
        // The scroll is closed by try-with-resources. The IN filter with 2 and 5 matches b and e.
        try (IScroll<Map<String, Object>> scroll = dao.scroll(new QueryFilter().addFilter("code", OPERATION.IN, 2, 5))) {
            scroll.forEachRemaining(row -> names.add(row.get("name")));
        }
        assertEquals(Arrays.asList("b", "e"), names);
    }

    @Test
    void unknownFieldIsNamed() throws Exception {
        IMapDAO<Object> dao = table().mapDao();
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> dao.insertMany(Arrays.<Object[]>asList(new Object[]{1}), new String[]{"no_such_field"}, 10));
        assertTrue(e.getMessage().contains("no_such_field"), e.getMessage());
    }
}
