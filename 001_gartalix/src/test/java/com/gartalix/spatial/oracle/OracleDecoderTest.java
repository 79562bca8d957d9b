/*
 * Feeds hand-built SDO_GEOMETRY values to OracleDecoder without a database. struct() and array()
 * create JDK dynamic proxies of the Oracle driver interfaces that answer only a few methods by
 * name; any other call throws UnsupportedOperationException naming the method, so a decoder change
 * that needs more of these interfaces shows up as that error. decode() fills the five SDO_GEOMETRY
 * attributes in order, gtype, SRID 4326, a null point, element info and ordinates. The tests cover
 * points, lines, polygons with holes, a multipolygon with a compound element, pass-through of a
 * GeoBuffer, bad gtypes and the dimension taken from the gtype.
 */
package com.gartalix.spatial.oracle;

import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import oracle.jdbc.internal.OracleArray;
import oracle.jdbc.internal.OracleStruct;
import oracle.sql.Datum;
import oracle.sql.NUMBER;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SDO_GEOMETRY values, built as OracleStruct/OracleArray proxies over oracle.sql.NUMBER, decoded by OracleDecoder.
 */
class OracleDecoderTest {

    /** A struct whose attributes are given; the NUMBERs among them are also its Oracle attributes. */
    static OracleStruct struct(Object... attributes) {
        // Anything that is not a Datum, such as a nested struct, an array or null, becomes null
        // among the Oracle attributes, so the decoder can see those values only through
        // getAttributes.
        Datum[] datums = new Datum[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            datums[i] = attributes[i] instanceof Datum ? (Datum) attributes[i] : null;
        }
        // The handler matches on the method name alone, whatever the arguments; getLength always
        // answers 0.
        return (OracleStruct) Proxy.newProxyInstance(OracleStruct.class.getClassLoader(), new Class[]{OracleStruct.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getAttributes": return attributes;
                case "getOracleAttributes": return datums;
                case "getLength": return 0L;
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    static OracleArray array(double... values) {
        return (OracleArray) Proxy.newProxyInstance(OracleArray.class.getClassLoader(), new Class[]{OracleArray.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getDoubleArray": return values;
                // getIntArray truncates each double toward zero, which lets element info be passed
                // as doubles like the ordinates.
                case "getIntArray": return Arrays.stream(values).mapToInt(v -> (int) v).toArray();
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    static GeoBuffer decode(int gtype, OracleArray elemInfo, double... ordinates) throws Exception {
        // The third attribute, SDO_POINT, is null, so the geometry has to come from element info
        // and ordinates.
        return OracleDecoder.decoder().toGeoBuffer(struct(new NUMBER(gtype), new NUMBER(4326), null, elemInfo, array(ordinates)));
    }

    @Test
    void pointsComeFromSdoPointOrFromTheOrdinates() throws Exception {
        // Gtype 2001 with a null SRID and a point struct of x 116.5, y 39.9 and no z: element info
        // and ordinates are null, so the point comes from SDO_POINT and the SRID stays null.
        OracleStruct sdoPoint = struct(new NUMBER(116.5), new NUMBER(39.9), null);
        GeoBuffer point = OracleDecoder.decoder().toGeoBuffer(struct(new NUMBER(2001), null, sdoPoint, null, null));
        assertNull(point.getSrid());
        assertEquals(Arrays.asList(116.5, 39.9), toList(point.getParts().get(0)));

        // Gtype 3001 with element info 1, 1, 1 takes the point from the ordinates 1, 2, 3 instead,
        // and the leading 3 of the gtype gives dimension 3.
        GeoBuffer point3d = OracleDecoder.decoder().toGeoBuffer(struct(new NUMBER(3001), new NUMBER(4490), null, array(1, 1, 1), array(1, 2, 3)));
        assertEquals(3, point3d.getDimension());
        assertEquals(4490, point3d.getSrid());
        assertEquals(Arrays.asList(1.0, 2.0, 3.0), toList(point3d.getParts().get(0)));
    }

    @Test
    void decodesALine() throws Exception {
        // Element info 1, 2, 1 is offset 1, etype 2 (a line) and interpretation 1 (straight
        // segments), so the six ordinates are (0 0), (2 3), (4 1), with extent 0, 0, 4, 3.
        GeoBuffer line = decode(2002, array(1, 2, 1), 0, 0, 2, 3, 4, 1);
        assertEquals(Constants.GEO_TYPE.LINESTRING, line.getGeoType());
        assertNull(line.getParts().get(0).getRingType());
        assertArrayEquals(new double[]{0, 0, 4, 3}, line.getExtent());
    }

    @Test
    void polygonWithInteriorRingBecomesAJtsPolygonWithAHole() throws Exception {
        // Two triplets: offset 1 with etype 1003 (exterior ring) and offset 11 with etype 2003
        // (interior ring). Offsets count from 1, so the outer ring is ordinates 1..10, five
        // points, and the hole starts at the eleventh.
        OracleStruct sdo = struct(new NUMBER(2003), new NUMBER(4326), null, array(1, 1003, 1, 11, 2003, 1),
                array(0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 2, 4, 4, 4, 4, 2, 2, 2));
        GeoBuffer polygon = OracleDecoder.decoder().toGeoBuffer(sdo);
        assertEquals(GeoPart.RING_TYPE.outside, polygon.getParts().get(0).getRingType());
        assertEquals(GeoPart.RING_TYPE.inside, polygon.getParts().get(1).getRingType());
        // The same struct, wrapped as an sdo Geom and converted to JTS, must give the ring and the
        // hole in the same vertex order and keep SRID 4326.
        Geom geom = new Geom(Constants.SPATIAL_TYPE.sdo, sdo);
        geom.changeType(Constants.SPATIAL_TYPE.jts);
        Geometry jts = (Geometry) geom.getOriginGeom();
        assertTrue(new WKTReader().read("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))").equalsExact(jts));
        assertEquals(4326, jts.getSRID());
    }

    @Test
    void multipolygonSkipsACompoundElement() throws Exception {
        // Triplets at offsets 1 (1003), 9 (1005) and 15 (1003): the triangle is ordinates 1..8,
        // the compound 1005 element covers 9..14 and is dropped, and the square starts at 15. That
        // leaves two parts, with extent 0, 0, 9, 9, since no 50..70 value is counted.
        GeoBuffer multi = decode(2007, array(1, 1003, 1, 9, 1005, 1, 15, 1003, 1),
                0, 0, 1, 0, 1, 1, 0, 0, 50, 50, 60, 60, 70, 50, 5, 5, 9, 5, 9, 9, 5, 9, 5, 5);
        assertEquals(Constants.GEO_TYPE.MULTIPOLYGON, multi.getGeoType());
        assertEquals(2, multi.getParts().size());
        assertEquals(GeoPart.RING_TYPE.outside, multi.getParts().get(1).getRingType());
        assertArrayEquals(new double[]{0, 0, 9, 9}, multi.getExtent());
    }

    @Test
    void aGeoBufferPassesThrough() throws Exception {
        GeoBuffer geo = new GeoBuffer(Constants.GEO_TYPE.POINT, 4326, 2);
        // A GeoBuffer given to the decoder comes back as the very same instance.
        assertSame(geo, OracleDecoder.decoder().toGeoBuffer(geo));
    }

    @Test
    void badGtypesFailWithTheirMessages() {
        // Each message carries the failing value: 201 is a three-digit gtype, 2009 has the unknown
        // type digit 9, and 2004 is a collection, which is refused.
        assertEquals("sdoGtype201长度不为4", assertThrows(RuntimeException.class, () -> decode(201, null)).getMessage());
        assertEquals("未知的数据类型9", assertThrows(RuntimeException.class, () -> decode(2009, null)).getMessage());
        assertEquals("不支持的几何类型：COLLECTION", assertThrows(RuntimeException.class, () -> decode(2004, null)).getMessage());
    }

    @Test
    void ordinatesAreReadAtTheirGtypesDimension() throws Exception {
        // XYZM: four ordinates a point; the measure is not kept
        GeoBuffer line = decode(4002, array(1, 2, 1), 0, 0, 5, 100, 2, 3, 6, 200);
        assertEquals(3, line.getDimension());
        assertEquals(Arrays.asList(0.0, 0.0, 5.0, 2.0, 3.0, 6.0), toList(line.getParts().get(0)));
        // Gtype 3005 is a 3D multipoint; element info 1, 1, 2 is offset 1, etype 1 and
        // interpretation 2, so six ordinates make two points of three.
        GeoBuffer points = decode(3005, array(1, 1, 2), 1, 2, 3, 4, 5, 6);
        assertEquals(2, points.getParts().size());
        assertEquals(Arrays.asList(4.0, 5.0, 6.0), toList(points.getParts().get(1)));
    }

    /**
     * Copies a part's coordinates by index into a List so that assertEquals can compare them with
     * Arrays.asList.
     */
    static java.util.List<Double> toList(GeoPart part) {
        java.util.List<Double> list = new java.util.ArrayList<>();
        for (int i = 0; i < part.getCoordinates().size(); i++) {
            list.add(part.getCoordinates().get(i));
        }
        return list;
    }
}
