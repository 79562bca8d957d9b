/*
 * Builds MySQL's stored geometry bytes from WKT with JTS, decodes them with MySQLDecoder into a
 * GeoBuffer, and checks the geometry type, SRID, parts, ring roles and extents. It also writes the
 * same polygon to a geometry column on the MySQL-family test source and decodes it back. decode()
 * always uses SRID 4490 and big-endian WKB after the little-endian SRID, so the decoder has to
 * read the WKB byte-order flag rather than assume the prefix's order.
 */
package com.gartalix.spatial;

import com.gartalix.TestSources;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;
import com.gartalix.spatial.mysql.MySQLDecoder;
import com.gartalix.resources.sql.jdbc.IJDBCGenericDao;
import com.gartalix.resources.sql.jdbc.IJDBCTransformer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;

import static org.junit.jupiter.api.Assertions.*;

/**
 * MySQL geometry bytes (SRID + WKB) decoded by MySQLDecoder, and a geometry column on MariaDB.
 */
class WkbGeometryTest {
    /**
     * Outer ring 0..10 with one hole at 2..4; the extents in assertPolygonWithHole come from these
     * numbers.
     */
    static final String HOLE = "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))";

    /** MySQL's stored form: 4-byte little-endian SRID, then WKB in the given byte order. */
    static byte[] mysql(String wkt, int srid, int byteOrder) throws Exception {
        // A 2D WKBWriter in the chosen byte order; the buffer is four bytes longer than the WKB to
        // hold the SRID prefix.
        byte[] wkb = new WKBWriter(2, byteOrder).write(new WKTReader().read(wkt));
        // The buffer's little-endian order affects only putInt; put(wkb) copies the WKB bytes
        // unchanged.
        return ByteBuffer.allocate(wkb.length + 4).order(ByteOrder.LITTLE_ENDIAN).putInt(srid).put(wkb).array();
    }

    static GeoBuffer decode(String wkt) throws Exception {
        return new MySQLDecoder().toGeoBuffer(mysql(wkt, 4490, ByteOrderValues.BIG_ENDIAN));
    }

    /**
     * Extents are minX, minY, maxX, maxY: the whole polygon is 0, 0, 10, 10 and the hole's own
     * part is 2, 2, 4, 4.
     */
    static void assertPolygonWithHole(GeoBuffer geo, int srid) {
        assertEquals(Constants.GEO_TYPE.POLYGON, geo.getGeoType());
        assertEquals(srid, geo.getSrid());
        assertEquals(2, geo.getParts().size());
        assertEquals(GeoPart.RING_TYPE.outside, geo.getParts().get(0).getRingType());
        assertEquals(GeoPart.RING_TYPE.inside, geo.getParts().get(1).getRingType());
        assertArrayEquals(new double[]{2, 2, 4, 4}, geo.getParts().get(1).getExtent());
        assertArrayEquals(new double[]{0, 0, 10, 10}, geo.getExtent());
    }

    @Test
    void decodesPointsLinesPolygonsAndMultiGeometries() throws Exception {
        GeoBuffer point = decode("POINT (3 4)");
        assertEquals(Constants.GEO_TYPE.POINT, point.getGeoType());
        assertEquals(4490, point.getSrid());
        // A single point's extent has equal minimum and maximum: 3, 4, 3, 4.
        assertArrayEquals(new double[]{3, 4, 3, 4}, point.getExtent());

        GeoBuffer line = decode("LINESTRING (1 5, 3 2, 6 7)");
        assertNull(line.getParts().get(0).getRingType());
        // Coordinates are stored flat as x, y values, so three 2D vertices give 6 numbers; a line
        // part has no ring type.
        assertEquals(6, line.getParts().get(0).getCoordinates().size());
        // Over (1 5), (3 2) and (6 7) the extent is min x 1, min y 2, max x 6, max y 7.
        assertArrayEquals(new double[]{1, 2, 6, 7}, line.getExtent());

        assertPolygonWithHole(decode(HOLE), 4490);

        GeoBuffer multi = decode("MULTIPOLYGON (((0 0, 1 0, 1 1, 0 0)), ((5 5, 9 5, 9 9, 5 9, 5 5), (6 6, 6 7, 7 7, 6 6)))");
        assertEquals(Constants.GEO_TYPE.MULTIPOLYGON, multi.getGeoType());
        // Parts are flattened across polygons: the triangle, the second polygon's shell and its
        // hole make 3 parts, and the ring type shows which part is a shell and which a hole.
        assertEquals(3, multi.getParts().size());
        assertEquals(GeoPart.RING_TYPE.outside, multi.getParts().get(1).getRingType());
        assertEquals(GeoPart.RING_TYPE.inside, multi.getParts().get(2).getRingType());
        assertArrayEquals(new double[]{0, 0, 9, 9}, multi.getExtent());

        assertEquals(2, decode("MULTILINESTRING ((0 0, 1 1), (2 2, 3 3))").getParts().size());
        // Each line of a multilinestring and each point of a multipoint becomes a part of its own.
        assertEquals(3, decode("MULTIPOINT ((0 0), (1 1), (2 2))").getParts().size());
    }

    @Test
    void collectionsAndUnknownTypesFail() throws Exception {
        // A geometry collection is recognised but refused, with a message naming COLLECTION rather
        // than a type number.
        RuntimeException e = assertThrows(RuntimeException.class, () -> decode("GEOMETRYCOLLECTION (POINT (1 1))"));
        assertEquals("不支持的几何类型：COLLECTION", e.getMessage());
        byte[] bytes = mysql("POINT (1 1)", 0, ByteOrderValues.LITTLE_ENDIAN);
        // Index 5 is the first byte of the WKB type integer, after four SRID bytes and one
        // byte-order byte; in little-endian order that is the low byte, so the type becomes 9,
        // which the decoder must reject by its number.
        bytes[5] = 9;
        e = assertThrows(RuntimeException.class, () -> new MySQLDecoder().toGeoBuffer(bytes));
        assertEquals("未知的WKB几何类型9", e.getMessage());
    }

    @Test
    void mariaDbGeometryColumnDecodesTheSameWay() throws Exception {
        IJDBCGenericDao dao = TestSources.mysql("").genericDao();
        dao.doExecuteSql("drop table if exists geometry_shapes");
        dao.doExecuteSql("create table geometry_shapes (id integer, shape geometry)");
        // Row 1 binds a bare JTS geometry with null types and is expected to come back with SRID
        // 0; row 2 builds its value in SQL with SRID 4326. Both must decode to the same polygon,
        // differing only in SRID.
        dao.doExecuteSql("insert into geometry_shapes (id, shape) values (?, ?)", new Object[]{1, new WKTReader().read(HOLE)}, null);
        dao.doExecuteSql("insert into geometry_shapes (id, shape) values (2, ST_GeomFromText(?, 4326))", new Object[]{HOLE}, null);
        List<Map<String, Object>> rows = dao.queryBySql("select id, shape from geometry_shapes order by id", null, null, null, null, null, null, IJDBCTransformer.MAP);
        for (int i = 0; i < 2; i++) {
            Geom geom = (Geom) rows.get(i).get("shape");
            // changeType replaces the Geom's value in place with a GeoBuffer.
            geom.changeType(Constants.SPATIAL_TYPE.geoBuffer);
            assertPolygonWithHole((GeoBuffer) geom.getOriginGeom(), i == 0 ? 0 : 4326);
        }
    }
}
