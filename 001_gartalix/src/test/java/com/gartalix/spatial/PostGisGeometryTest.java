/*
 * Writes PostGIS geometries through genericDao(), reads them back and checks shape, SRID and Z
 * after Geom's conversions. table() recreates geometry_shapes with a polygon with a hole as id 1,
 * passed as a Geom wrapping JTS with null types, and a multilinestring as id 2, passed as a bare
 * JTS Geometry with an explicit TypePostGisGeometry bind type, so both ways of binding geometry
 * are used. Each test converts the Geom values it reads with changeType, to JTS or GeoBuffer,
 * before comparing.
 */
package com.gartalix.spatial;

import com.gartalix.TestSources;
import com.gartalix.resources.dialect.db.postgresql.PostgreSQLDialect;
import com.gartalix.resources.dialect.function.sql.SQLFunction;
import com.gartalix.resources.sql.jdbc.IJDBCGenericDao;
import com.gartalix.resources.sql.jdbc.IJDBCTransformer;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.type.Type;
import com.gartalix.type.TypePostGisGeometry;
import com.gartalix.type.Types;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;

import static org.junit.jupiter.api.Assertions.*;

/**
 * PostGIS geometry through genericDao(): written from a Geom and a JTS Geometry, read back as a Geom.
 */
class PostGisGeometryTest {
    /**
     * One outer ring and one hole; vertex order matters, because equalsExact compares vertex by
     * vertex.
     */
    static final String HOLE = "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))";
    static final String LINES = "MULTILINESTRING ((0 0, 5 5), (20 20, 30 25, 40 20))";

    static Geometry jts(String wkt) throws Exception {
        Geometry g = new WKTReader().read(wkt);
        // SRID 4326 is set on the JTS geometry; the read-back checks expect it both from st_srid
        // and on the converted geometry.
        g.setSRID(4326);
        return g;
    }

    static IJDBCGenericDao table() throws Exception {
        IJDBCGenericDao dao = TestSources.postgres().genericDao();
        dao.doExecuteSql("drop table if exists geometry_shapes");
        dao.doExecuteSql("create table geometry_shapes (id integer, shape geometry)");
        // Only the second insert uses these types; the first passes null types with a Geom value.
        Type[] types = {Types.INTEGER, TypePostGisGeometry.INSTANCE};
        dao.doExecuteSql("insert into geometry_shapes (id, shape) values (?, ?)", new Object[]{1, new Geom(Constants.SPATIAL_TYPE.jts, jts(HOLE))}, null);
        dao.doExecuteSql("insert into geometry_shapes (id, shape) values (?, ?)", new Object[]{2, jts(LINES)}, types);
        return dao;
    }

    @Test
    void geometryIsWrittenAndReadBackAsHexWkb() throws Exception {
        IJDBCGenericDao dao = table();
        // The null paging and type arguments make this a plain query; MAP gives one map per row
        // keyed by column label.
        List<Map<String, Object>> rows = dao.queryBySql("select id, shape, st_srid(shape) srid from geometry_shapes order by id", null, null, null, null, null, null, IJDBCTransformer.MAP);
        Geom polygon = (Geom) rows.get(0).get("shape");
        // As read, the Geom's origin value is a String; changeType then replaces it in place with
        // a JTS Geometry.
        assertTrue(polygon.getOriginGeom() instanceof String);
        polygon.changeType(Constants.SPATIAL_TYPE.jts);
        assertTrue(new WKTReader().read(HOLE).equalsExact((Geometry) polygon.getOriginGeom()));
        Geom lines = (Geom) rows.get(1).get("shape");
        lines.changeType(Constants.SPATIAL_TYPE.jts);
        assertTrue(new WKTReader().read(LINES).equalsExact((Geometry) lines.getOriginGeom()));
        // The SRID carries over into the converted JTS geometry, in addition to being reported by
        // st_srid in the query.
        assertEquals(4326, ((Geometry) lines.getOriginGeom()).getSRID());
        assertEquals(4326, ((Number) rows.get(1).get("srid")).intValue());
    }

    @Test
    void zIsKeptThroughGeoBuffer() throws Exception {
        IJDBCGenericDao dao = table();
        // Three Z geometries with SRID 4979 go in as EWKT literals rather than through Geom
        // binding, so for them only the read path is tested.
        dao.doExecuteSql("insert into geometry_shapes (id, shape) values (3, 'SRID=4979;POINT Z (116.4 39.9 52.5)'),"
                + " (4, 'SRID=4979;LINESTRING Z (0 0 1, 5 5 2)'), (5, 'SRID=4979;POLYGON Z ((0 0 1, 10 0 2, 10 10 3, 0 0 1))')");
        List<Object> shapes = dao.queryBySql("select shape from geometry_shapes order by id", null, null, null, null, null, null, IJDBCTransformer.ONEFILED);
        // Expected text as WKTWriter(3) writes it: the 2D rows have no Z tag, and the 3D rows come
        // out as "POINT Z(...)" with no space before the parenthesis, unlike the inserted
        // literals.
        String[] wkts = {HOLE, LINES, "POINT Z(116.4 39.9 52.5)", "LINESTRING Z(0 0 1, 5 5 2)", "POLYGON Z((0 0 1, 10 0 2, 10 10 3, 0 0 1))"};
        for (int i = 0; i < wkts.length; i++) {
            Geom geom = (Geom) shapes.get(i);
            geom.changeType(Constants.SPATIAL_TYPE.geoBuffer);
            // Rows 1 and 2 are 2D with SRID 4326, and rows 3 to 5 are 3D with SRID 4979; going
            // through GeoBuffer and back to JTS has to keep both the Z values and the SRID.
            assertEquals(i < 2 ? 2 : 3, ((GeoBuffer) geom.getOriginGeom()).getDimension());
            geom.changeType(Constants.SPATIAL_TYPE.jts);
            assertEquals(wkts[i], new WKTWriter(3).write((Geometry) geom.getOriginGeom()));
            assertEquals(i < 2 ? 4326 : 4979, ((Geometry) geom.getOriginGeom()).getSRID());
        }
    }

    @Test
    void spatialPredicatesRenderSqlPostGisRuns() throws Exception {
        IJDBCGenericDao dao = table();
        PostgreSQLDialect dialect = new PostgreSQLDialect();
        Geom box = new Geom(Constants.SPATIAL_TYPE.jts, jts("POLYGON ((6 1, 8 1, 8 3, 6 3, 6 1))"));
        Type[] types = {TypePostGisGeometry.INSTANCE};
        // The box spans x 6..8 and y 1..3, which is inside polygon 1's outer ring and clear of its
        // 2..4 hole; the first line of row 2 ends at x 5 and the second starts at x 20, so only id
        // 1 intersects.
        String intersects = ((SQLFunction) dialect.getFunction("intersects")).render(Arrays.asList("shape", "?"));
        List<Object> ids = dao.queryBySql("select id from geometry_shapes where " + intersects, new Object[]{box}, types, null, null, null, null, IJDBCTransformer.ONEFILED);
        assertEquals(Arrays.asList(1), ids);
        // POINT (35 21) is not on either line of row 2, since the segment from (30 25) to (40 20)
        // is at y 22.5 when x is 35; it does lie within that row's 0..40 by 0..25 box and outside
        // the polygon's 0..10 box, so only id 2 matches on bounding rectangles.
        String mbr = ((SQLFunction) dialect.getFunction("mbr_intersects")).render(Arrays.asList("shape", "?"));
        Geom far = new Geom(Constants.SPATIAL_TYPE.jts, jts("POINT (35 21)"));
        assertEquals(Arrays.asList(2), dao.queryBySql("select id from geometry_shapes where " + mbr, new Object[]{far}, types, null, null, null, null, IJDBCTransformer.ONEFILED));
    }
}
