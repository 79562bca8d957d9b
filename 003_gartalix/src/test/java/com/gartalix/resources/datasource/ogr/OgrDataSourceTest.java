/*
 * Tests OGR reading end to end. @BeforeAll writes a shapefile folder and a file geodatabase, each
 * holding the same four squares, into a temporary folder. Each test then reads them back through
 * the data sources, table operators and map DAOs. The checks cover layer listing, column order and
 * types, key and geometry columns with their SRID and dimension, attribute, FID, spatial and paged
 * queries, scrolling, and the error for an unknown field.
 */
package com.gartalix.resources.datasource.ogr;

import com.gartalix.resources.command.CommandImpl.FieldCommand;
import com.gartalix.resources.command.CommandImpl.SpatialCommand;
import com.gartalix.resources.command.Constants.OPERATION;
import com.gartalix.resources.command.Constants.RELATION;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.dao.IMapDAO;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.resources.datatable.operate.TableSchemaBean;
import com.gartalix.resources.exception.TableNotFoundException;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;
import com.gartalix.thindriver.gdal.GDALInitializer;
import com.gartalix.type.Types;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Shapefile and OpenFileGDB files made here with GDAL, read through module 003.
 */
class OgrDataSourceTest {
    static String shapeDir;
    static String gdbPath;

    /**
     * Four unit squares side by side (x 0, 2, 4, 6) with a name, a code and a value.
     */
    static void fill(String driverName, String path, String layerName) {
        // For the shapefile driver, a path without a .shp extension becomes a folder, and each
        // layer is written as its own file set inside it.
        DataSource ds = ogr.GetDriverByName(driverName).CreateDataSource(path);
        SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(4326);
        Layer layer = ds.CreateLayer(layerName, srs, ogr.wkbPolygon);
        layer.CreateField(new FieldDefn("name", ogr.OFTString));
        layer.CreateField(new FieldDefn("code", ogr.OFTInteger));
        layer.CreateField(new FieldDefn("val", ogr.OFTReal));
        // The quote in o'c checks that a string literal is escaped in OGR SQL; an equality query
        // on it must return code 3.
        String[] names = {"a", "b", "o'c", "d"};
        for (int i = 0; i < 4; i++) {
            Feature f = new Feature(layer.GetLayerDefn());
            f.SetField("name", names[i]);
            f.SetField("code", i + 1);
            // val runs 0, 1.5, 3.0, 4.5, so val > 2 selects codes 3 and 4.
            f.SetField("val", i * 1.5);
            // x = 2i gives squares spanning x 0–1, 2–3, 4–5 and 6–7 with gaps between them, so a
            // point at x 4.5 lies in the third square only.
            int x = 2 * i;
            f.SetGeometry(ogr.CreateGeometryFromWkt("POLYGON((" + x + " 0," + (x + 1) + " 0," + (x + 1) + " 1," + x + " 1," + x + " 0))"));
            layer.CreateFeature(f);
        }
        // delete() releases the native data source, which flushes and closes the files before the
        // data sources under test open them.
        ds.delete();
    }

    @BeforeAll
    static void files() throws Exception {
        GDALInitializer.initLibraries();
        // Both outputs sit in one fresh temporary folder; geometryOf3DShapefileLayers adds a
        // sibling folder there.
        File dir = Files.createTempDirectory("ogr").toFile();
        shapeDir = new File(dir, "shp").getPath();
        gdbPath = new File(dir, "ogr.gdb").getPath();
        fill("ESRI Shapefile", shapeDir, "parcels");
        fill("OpenFileGDB", gdbPath, "roads");
    }

    /**
     * Picks one field out of each map row, keeping row order.
     */
    static List<Object> column(List<Map<String, Object>> rows, String name) {
        List<Object> values = new ArrayList<>();
        rows.forEach(row -> values.add(row.get(name)));
        return values;
    }

    static SpatialCommand intersects(ITable table, String wkt) throws Exception {
        // The relation is set on the table's own geometry field; the DAO passes it to OGR as a
        // spatial filter rather than as SQL.
        return new SpatialCommand(RELATION.AND, table.spatialInfo().getSpatialField(), "intersects",
                new Geom(Constants.SPATIAL_TYPE.jts, new WKTReader().read(wkt)));
    }

    @Test
    void tablesOfShapefileAndGeodatabase() {
        for (FileOgrDataSource ds : new FileOgrDataSource[]{new ShapeDataSource(shapeDir), new FGDBDataSource(gdbPath)}) {
            String layer = ds instanceof ShapeDataSource ? "parcels" : "roads";
            // Each file holds a single layer, under the name its fill call gave it.
            assertArrayEquals(new String[]{layer}, ds.tables());
            assertTrue(ds.hasTable(layer));
            assertFalse(ds.hasTable("no_such_layer"));
            // The sources are read only, so dropping or creating a table must throw.
            assertThrows(UnsupportedOperationException.class, () -> ds.drop(layer));
            assertThrows(UnsupportedOperationException.class, () -> ds.createTableBySchemaBean(new TableSchemaBean()));
        }
    }

    @Test
    void columnsKeyAndGeometry() throws Exception {
        ITableOperator shape = new ShapeDataSource(shapeDir).getTableOperator("parcels");
        // A shapefile layer has no FID or geometry column name, so the shell's fallbacks FID and
        // _ogr_geometry_ follow the three attribute fields.
        assertEquals(Arrays.asList("name", "code", "val", "FID", "_ogr_geometry_"), new ArrayList<>(shape.getTableColumns().keySet()));
        assertEquals(Types.INTEGER, shape.getTableColumns().get("code").getType());
        assertEquals(Types.DOUBLE, shape.getTableColumns().get("val").getType());
        assertEquals("FID", shape.getPKColumn());
        ITable gdb = new FGDBDataSource(gdbPath).getTable("roads");
        // The geodatabase names its own key and geometry columns, OBJECTID and SHAPE.
        assertEquals(Arrays.asList("name", "code", "val", "OBJECTID", "SHAPE"), Arrays.asList(gdb.getFieldNameArr()));
        assertEquals(Types.STRING, gdb.fieldsTypeMap().get("name"));
        assertEquals("OBJECTID", gdb.getIdField());
        assertEquals("SHAPE", gdb.spatialInfo().getSpatialField());
        assertEquals(4326, gdb.spatialInfo().getSRID());
        // The layer was created as wkbPolygon, yet the geometry type expected from the geodatabase
        // is MULTIPOLYGON.
        assertEquals(Constants.GEO_TYPE.MULTIPOLYGON, gdb.spatialInfo().getGeoType());
        assertThrows(TableNotFoundException.class, () -> new ShapeDataSource(shapeDir).getTableOperator("no_such_layer"));
    }

    @Test
    void geometryOf3DShapefileLayers() throws Exception {
        String dir = new File(new File(shapeDir).getParentFile(), "shp3d").getPath();
        DataSource ds = ogr.GetDriverByName("ESRI Shapefile").CreateDataSource(dir);
        SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(4326);
        Layer z = ds.CreateLayer("polygons_z", srs, ogr.wkbPolygon25D);
        Feature f = new Feature(z.GetLayerDefn());
        f.SetGeometry(ogr.CreateGeometryFromWkt("POLYGON Z((0 0 1,1 0 1,1 1 1,0 0 1))"));
        z.CreateFeature(f);
        // A shapefile of Z polygons is read as wkbPolygon25D, an empty one as wkbPolygonZM (3003).
        ds.CreateLayer("polygons_zm", srs, ogr.wkbPolygonZM);
        ds.delete();
        ShapeDataSource source = new ShapeDataSource(dir);
        IColumn column = source.getTableOperator("polygons_z").getTableColumns().get("_ogr_geometry_");
        // The Z polygon layer keeps the plain POLYGON type and counts three coordinate dimensions;
        // the empty ZM layer counts four.
        assertEquals(Constants.GEO_TYPE.POLYGON, column.getGeoType());
        assertEquals(3, column.getDimension());
        assertEquals(4, source.getTableOperator("polygons_zm").getTableColumns().get("_ogr_geometry_").getDimension());
    }

    @Test
    void queryShapefile() throws Exception {
        ITable table = new ShapeDataSource(shapeDir).getTable("parcels");
        IMapDAO<Object> dao = table.mapDao();
        assertEquals(Arrays.asList(3), column(dao.query(new QueryFilter().addFilter("name", OPERATION.EQ, "o'c"), null), "code"));
        // (code in (1,4) or name like 'b%') and code > 1
        QueryFilter group = new QueryFilter().addFilter("code", OPERATION.IN, 1, 4)
                .addCommand(new FieldCommand(RELATION.OR, "name", OPERATION.LK, "b%"));
        // code in (1,4) or name like b% matches a, b and d; code > 1 then drops a, leaving b and
        // d.
        assertEquals(Arrays.asList("b", "d"), column(dao.query(new QueryFilter().addCommand(group).addFilter("code", OPERATION.GT, 1), null), "name"));
        // Shapefile FIDs start at 0 in write order, so FIDs 1 and 2 are features b and o'c.
        assertEquals(Arrays.asList(1, 2), column(dao.query(new QueryFilter().addFilter("FID", OPERATION.IN, 1, 2), null), "FID"));
        // FID 0 is a, so only FID 1 also satisfies name = b.
        assertEquals(Arrays.asList(1), column(dao.query(new QueryFilter().addFilter("FID", OPERATION.IN, 0, 1).addFilter("name", OPERATION.EQ, "b"), null), "FID"));
        // The IN matches FIDs 0 to 3; start 1 and end 3 keep rows 1 and 2 of that result.
        assertEquals(Arrays.asList(1, 2), column(dao.query(new QueryFilter().addFilter("FID", OPERATION.IN, 0, 1, 2, 3).setStart(1).setEnd(3), null), "FID"));
        // The point at x 4.5 falls in the third square, whose FID is 2.
        assertEquals(Arrays.asList(2), column(dao.query(new QueryFilter().addFilter("FID", OPERATION.IN, 0, 1, 2, 3).addCommand(intersects(table, "POINT(4.5 0.5)")), null), "FID"));
        // The thin strip from x 0.5 to 2.5 crosses the first two squares but stops short of the
        // third, which starts at x 4.
        List<Map<String, Object>> touched = dao.query(new QueryFilter().addCommand(intersects(table, "POLYGON((0.5 0.5,2.5 0.5,2.5 0.6,0.5 0.6,0.5 0.5))"))
                .setOutputFieldNames("name", "_ogr_geometry_"), null);
        assertEquals(Arrays.asList("a", "b"), column(touched, "name"));
        // Row 1 is b, whose square spans x 2 to 3. The geometry comes back as a Geom and is
        // switched to JTS to read its envelope and SRID.
        Geom geom = (Geom) touched.get(1).get("_ogr_geometry_");
        geom.changeType(Constants.SPATIAL_TYPE.jts);
        assertEquals("Env[2.0 : 3.0, 0.0 : 1.0]", ((Geometry) geom.getOriginGeom()).getEnvelopeInternal().toString());
        // The layer's EPSG 4326 code is carried onto each returned geometry.
        assertEquals(4326, ((Geometry) geom.getOriginGeom()).getSRID());
        // Without filters the four features come back in write order, so rows 1 and 2 are b and
        // o'c.
        assertEquals(Arrays.asList("b", "o'c"), column(dao.query(new QueryFilter().setStart(1).setEnd(3), null), "name"));
        List<Object> codes = new ArrayList<>();
        // With code as the only output field, row[0] is code; try-with-resources closes the
        // scroll.
        try (IScroll<Object[]> scroll = dao.scrollArray(new QueryFilter().addFilter("val", OPERATION.GT, 2).setOutputFieldNames("code"), null)) {
            scroll.forEachRemaining(row -> codes.add(row[0]));
        }
        assertEquals(Arrays.asList(3, 4), codes);
    }

    @Test
    void queryGeodatabaseByObjectIdAndGeometry() throws Exception {
        ITable table = new FGDBDataSource(gdbPath).getTable("roads");
        IMapDAO<Object> dao = table.mapDao();
        // Geodatabase OBJECTIDs start at 1, so 1 and 4 are the first and last features, a and d.
        assertEquals(Arrays.asList("a", "d"), column(dao.query(new QueryFilter().addFilter("OBJECTID", OPERATION.IN, 1, 4), null), "name"));
        List<Object[]> rows = dao.queryArray(new QueryFilter().addCommand(intersects(table, "POINT(4.5 0.5)")).setOutputFieldNames("code"), null);
        assertEquals(1, rows.size());
        // The point picks the third square, whose code is 3.
        assertEquals(3, rows.get(0)[0]);
    }

    @Test
    void unknownFieldIsNamed() throws Exception {
        IMapDAO<Object> dao = new ShapeDataSource(shapeDir).getTable("parcels").mapDao();
        // The failure must name the unknown field so that its message points to the bad filter.
        RuntimeException e = assertThrows(RuntimeException.class, () -> dao.query(new QueryFilter().addFilter("no_such_field", OPERATION.EQ, 1), null));
        assertTrue(e.getMessage().contains("no_such_field"), e.getMessage());
    }
}
