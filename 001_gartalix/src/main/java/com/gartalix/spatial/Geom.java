/*
 * Holds one geometry value together with its form, and converts it in place to another form.
 * changeType builds most targets from a JTS Geometry obtained through toJts. toGeoBuffer either
 * hands wkb or sdo values straight to a decoder, or re-encodes the JTS geometry in the MySQL
 * layout and runs the wkb decoder on it. Decoders are found once per form by scanning the
 * classpath for @AGeomDecoder, then kept in a static map that every instance shares.
 */
package com.gartalix.spatial;

import com.gartalix.commons.reflect.ClassScanner;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.math.NumberUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

/**
 * 一个几何值, 以 SPATIAL_TYPE 中的一种形式保存. changeType 在形式之间转换, 以 JTS Geometry 为中介;
 * 转为 GeoBuffer 时使用 @AGeomDecoder 标注的解码器.
 */
public class Geom {

	/**
	 * This concurrent map lets several threads look up and store decoders. It holds one instance
	 * per form, created on first use by decoder().
	 */
	private static final Map<Constants.SPATIAL_TYPE, GeomDecoder<Object>> DECODERS = new ConcurrentHashMap<>();

	private static final GeometryFactory FACTORY = new GeometryFactory();

	private Constants.SPATIAL_TYPE type;

	private Object originGeom;

	/**
	 * @param type       originGeom 的形式
	 * @param originGeom 该形式的值, 如 hexwkb 为 String, wkb 为 byte[], jts 为 Geometry
	 */
	public Geom(Constants.SPATIAL_TYPE type, Object originGeom) {
		this.type = type;
		this.originGeom = originGeom;
	}

	/**
	 * 当前形式的值
	 */
	public Object getOriginGeom() {
		return originGeom;
	}

	/**
	 * Turns this Geom into the given form in place. sdo, postgis and shape can't be produced.
	 */
	public void changeType(Constants.SPATIAL_TYPE target) {
		// If the target is the current form, nothing happens and the stored value is kept
		// unchanged, with no round trip through JTS.
		if (target == type) {
			return;
		}
		try {
			Object value;
			switch (target) {
			case jts:
				value = toJts();
				break;
			case hexwkb:
				Geometry g = toJts();
				// Z is judged from the first coordinate only (see hasZ). The SRID goes into the
				// EWKB header only when it is positive, so an SRID of 0 gives plain WKB hex.
				int dimension = hasZ(g) ? 3 : 2;
				value = WKBWriter.toHex(new WKBWriter(dimension, ByteOrderValues.LITTLE_ENDIAN, g.getSRID() > 0).write(g));
				break;
			case wkb:
				// The MySQL layout is always written here in two dimensions, so any Z ordinate is
				// dropped.
				value = toMySQLWkb(toJts(), 2);
				break;
			case geoBuffer:
				value = toGeoBuffer();
				break;
			case gdalGeometry:
				Geometry jts = toJts();
				// The GDAL classes are reached by reflection, so they are loaded only when this
				// target is asked for.
				value = Class.forName("org.gdal.ogr.ogr").getMethod("CreateGeometryFromWkb", byte[].class)
						.invoke(null, (Object) new WKBWriter(hasZ(jts) ? 3 : 2).write(jts));
				break;
			default:
				throw new RuntimeException("不支持转换为" + target);
			}
			// The fields change only after the conversion has succeeded, so a failure leaves this
			// Geom in its old form.
			this.originGeom = value;
			this.type = target;
		} catch (RuntimeException e) {
			// Runtime exceptions, such as the one for an unsupported target, pass through
			// unwrapped; only checked ones get the from/to message.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("几何从" + type + "转换为" + target + "失败", e);
		}
	}

	private Geometry toJts() throws Exception {
		switch (type) {
		case jts:
			return (Geometry) originGeom;
		case hexwkb:
			// The SRID of EWKB is kept by the reader.
			return new WKBReader(FACTORY).read(WKBReader.hexToBytes((String) originGeom));
		case wkb:
			byte[] bytes = (byte[]) originGeom;
			// The first 4 bytes are the little-endian SRID and the rest is plain WKB; for example,
			// SRID 4326 is stored as E6 10 00 00.
			Geometry g = new WKBReader(FACTORY).read(Arrays.copyOfRange(bytes, 4, bytes.length));
			g.setSRID(ByteBuffer.wrap(bytes, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
			return g;
		case gdalGeometry:
			org.gdal.ogr.Geometry gdal = (org.gdal.ogr.Geometry) originGeom;
			// ExportToWkb carries no SRID, so it is set separately. With no spatial reference, or
			// an authority code that is not numeric, the SRID is 0, because NumberUtils.toInt
			// returns 0.
			Geometry read = new WKBReader(FACTORY).read(gdal.ExportToWkb());
			// SRID 取几何所带空间参考 (即所在图层的) 的权威代码, 如 EPSG:4326 为 4326
			read.setSRID(gdal.GetSpatialReference() == null ? 0 : NumberUtils.toInt(gdal.GetSpatialReference().GetAuthorityCode(null)));
			return read;
		default:
			// geoBuffer and sdo values are first turned into a GeoBuffer, and the JTS geometry is
			// then rebuilt from it.
			return toJts(toGeoBuffer());
		}
	}

	private GeoBuffer toGeoBuffer() throws Exception {
		if (type == Constants.SPATIAL_TYPE.geoBuffer) {
			return (GeoBuffer) originGeom;
		}
		// Only wkb and sdo values are decoded straight from the stored value.
		if (type == Constants.SPATIAL_TYPE.wkb || type == Constants.SPATIAL_TYPE.sdo) {
			return decoder(type).toGeoBuffer(originGeom);
		}
		Geometry g = toJts();
		// Any other form is re-encoded in the MySQL layout. Z is kept when the first coordinate
		// has it, so the wkb decoder sees the Z flag and builds a 3-dimensional GeoBuffer.
		return decoder(Constants.SPATIAL_TYPE.wkb).toGeoBuffer(toMySQLWkb(g, hasZ(g) ? 3 : 2));
	}

	/**
	 * MySQL 存储形式: 4 字节小端 SRID + 小端 WKB. MySQL 存储为 2 维; 3 维 (类型带 Z 标志) 只用于解码为 GeoBuffer
	 */
	private static byte[] toMySQLWkb(Geometry g, int dimension) {
		byte[] wkb = new WKBWriter(dimension, ByteOrderValues.LITTLE_ENDIAN).write(g);
		// The buffer is sized for the WKB plus the 4-byte SRID prefix; for example, the 21 WKB
		// bytes of a 2D point give 25.
		return ByteBuffer.allocate(wkb.length + 4).order(ByteOrder.LITTLE_ENDIAN).putInt(g.getSRID()).put(wkb).array();
	}

	private static boolean hasZ(Geometry g) {
		// getCoordinate returns null for an empty geometry, which therefore counts as 2D.
		Coordinate c = g.getCoordinate();
		return c != null && !Double.isNaN(c.getZ());
	}

	@SuppressWarnings("unchecked")
	private static GeomDecoder<Object> decoder(Constants.SPATIAL_TYPE type) throws Exception {
		// On a cache miss, the annotated classes are scanned and the first one naming this form is
		// created through its no-argument constructor. Once a decoder is found it is cached, so a
		// form that has a decoder is scanned for only once.
		GeomDecoder<Object> decoder = DECODERS.get(type);
		if (decoder == null) {
			for (Class<?> cls : ClassScanner.findAnnotated(AGeomDecoder.class)) {
				if (cls.getAnnotation(AGeomDecoder.class).type() == type) {
					decoder = (GeomDecoder<Object>) cls.getDeclaredConstructor().newInstance();
					DECODERS.put(type, decoder);
					break;
				}
			}
		}
		if (decoder == null) {
			throw new RuntimeException("找不到" + type + "的解码器");
		}
		return decoder;
	}

	/**
	 * Points and lines become one geometry per part; each outside ring starts a polygon and the
	 * inside rings after it are its holes.
	 */
	private static Geometry toJts(GeoBuffer geo) {
		List<GeoPart> parts = geo.getParts();
		int dimension = geo.getDimension();
		Geometry g;
		switch (geo.getGeoType()) {
		case POINT:
		case MULTIPOINT:
			Point[] points = new Point[parts.size()];
			for (int i = 0; i < points.length; i++) {
				points[i] = FACTORY.createPoint(coordinates(parts.get(i), dimension)[0]);
			}
			// Only a POINT with exactly one part stays a Point. A MULTIPOINT, or a POINT with zero
			// or several parts, becomes a MultiPoint; for example, an empty POINT gives an empty
			// MultiPoint.
			g = geo.getGeoType() == Constants.GEO_TYPE.POINT && points.length == 1 ? points[0] : FACTORY.createMultiPoint(points);
			break;
		case LINESTRING:
		case MULTILINESTRING:
			LineString[] lines = new LineString[parts.size()];
			for (int i = 0; i < lines.length; i++) {
				lines[i] = FACTORY.createLineString(coordinates(parts.get(i), dimension));
			}
			// The same rule as for points: only a single-part LINESTRING stays a LineString.
			g = geo.getGeoType() == Constants.GEO_TYPE.LINESTRING && lines.length == 1 ? lines[0] : FACTORY.createMultiLineString(lines);
			break;
		case POLYGON:
		case MULTIPOLYGON:
			List<Polygon> polygons = new ArrayList<>();
			// shell is the polygon being built and holes are its inside rings. An outside ring, or
			// an inside ring that comes before any outside one, closes the previous polygon and
			// starts a new one. For example, outside A, inside h, outside B gives polygon A with
			// hole h, plus polygon B.
			LinearRing shell = null;
			List<LinearRing> holes = new ArrayList<>();
			for (GeoPart part : parts) {
				LinearRing ring = FACTORY.createLinearRing(coordinates(part, dimension));
				if (part.getRingType() == GeoPart.RING_TYPE.inside && shell != null) {
					holes.add(ring);
				} else {
					if (shell != null) {
						polygons.add(FACTORY.createPolygon(shell, holes.toArray(new LinearRing[0])));
					}
					shell = ring;
					holes.clear();
				}
			}
			// The last polygon is closed only after the loop.
			if (shell != null) {
				polygons.add(FACTORY.createPolygon(shell, holes.toArray(new LinearRing[0])));
			}
			g = geo.getGeoType() == Constants.GEO_TYPE.POLYGON && polygons.size() == 1 ? polygons.get(0)
					: FACTORY.createMultiPolygon(polygons.toArray(new Polygon[0]));
			break;
		default:
			throw new RuntimeException("不支持的几何类型：" + geo.getGeoType().name());
		}
		// A GeoBuffer without an SRID gives SRID 0.
		g.setSRID(geo.getSrid() == null ? 0 : geo.getSrid());
		return g;
	}

	private static Coordinate[] coordinates(GeoPart part, int dimension) {
		// Coordinates are stored flat, with dimension doubles each. For example, 6 doubles at
		// dimension 3 give 2 coordinates; leftover doubles that don't fill a coordinate are
		// ignored.
		int count = part.getCoordinates().size() / dimension;
		Coordinate[] coordinates = new Coordinate[count];
		for (int i = 0; i < count; i++) {
			double x = part.getCoordinates().get(i * dimension);
			double y = part.getCoordinates().get(i * dimension + 1);
			coordinates[i] = dimension == 3 ? new Coordinate(x, y, part.getCoordinates().get(i * dimension + 2)) : new Coordinate(x, y);
		}
		return coordinates;
	}
}
