/*
 * Decodes the MySQL geometry layout into a GeoBuffer in one pass. toGeoBuffer reads the SRID and
 * peeks at the first geometry header to fix the type and dimension. readGeometry then walks the
 * WKB recursively and adds each point, line and ring as a GeoPart of that same GeoBuffer. A new
 * GeoBuffer is built per call, and the class keeps no state between calls.
 */
package com.gartalix.spatial.wkb;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeomDecoder;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.locationtech.jts.io.WKBConstants;

/**
 * WKB 解码器: 值为 MySQL 存储的几何 (4 字节小端 SRID 后接 2 维 WKB, 或类型带 Z 标志 0x80000000 的 3 维 WKB), 解码为 GeoBuffer.
 * 多边形的第一个环为外环, 其余为内环.
 */
public class WkbDecoder implements GeomDecoder<byte[]> {

	@Override
	public GeoBuffer toGeoBuffer(byte[] value) throws Exception {
		ByteBuffer buffer = ByteBuffer.wrap(value);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The SRID prefix is always little-endian; the WKB after it declares its own byte order.
		int srid = buffer.getInt();
		int wkbType = peekType(buffer);
		// The top bit of the type is the Z flag and is masked off before mapping; for example,
		// 0x80000003 gives POLYGON with 3 doubles per coordinate. This one dimension is then used
		// for every nested geometry.
		GeoBuffer geo = new GeoBuffer(is(wkbType & 0x7FFFFFFF), srid, (wkbType & 0x80000000) != 0 ? 3 : 2);
		readGeometry(buffer, geo);
		return geo;
	}

	/**
	 * WKB 类型编号转为 GEO_TYPE
	 */
	protected Constants.GEO_TYPE is(int wkbType) {
		switch (wkbType) {
		case WKBConstants.wkbPoint:
			return Constants.GEO_TYPE.POINT;
		case WKBConstants.wkbLineString:
			return Constants.GEO_TYPE.LINESTRING;
		case WKBConstants.wkbPolygon:
			return Constants.GEO_TYPE.POLYGON;
		case WKBConstants.wkbMultiPoint:
			return Constants.GEO_TYPE.MULTIPOINT;
		case WKBConstants.wkbMultiLineString:
			return Constants.GEO_TYPE.MULTILINESTRING;
		case WKBConstants.wkbMultiPolygon:
			return Constants.GEO_TYPE.MULTIPOLYGON;
		case WKBConstants.wkbGeometryCollection:
			return Constants.GEO_TYPE.COLLECTION;
		default:
			throw new RuntimeException("未知的WKB几何类型" + wkbType);
		}
	}

	/**
	 * Reads the byte-order byte and the type, then restores the position so that readGeometry
	 * reads the same header again.
	 */
	private int peekType(ByteBuffer buffer) {
		int position = buffer.position();
		ByteOrder order = buffer.get() == WKBConstants.wkbXDR ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
		int type = buffer.order(order).getInt();
		buffer.position(position);
		return type;
	}

	/**
	 * Every nested geometry carries its own byte order byte and type.
	 */
	private void readGeometry(ByteBuffer buffer, GeoBuffer geo) {
		// The byte order is set anew for each geometry, because every member of a multi-geometry
		// has its own order byte.
		buffer.order(buffer.get() == WKBConstants.wkbXDR ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		int type = buffer.getInt() & 0x7FFFFFFF;
		switch (type) {
		case WKBConstants.wkbPoint:
			double x = buffer.getDouble();
			double y = buffer.getDouble();
			// z is read only in 3D, which keeps the buffer aligned; in 2D it is 0 and addPoint
			// ignores it.
			double z = geo.getDimension() == 3 ? buffer.getDouble() : 0d;
			// An empty point is written with NaN ordinates.
			if (!Double.isNaN(x)) {
				geo.addPoint(x, y, z);
			}
			break;
		case WKBConstants.wkbLineString:
			readLine(buffer, geo, null);
			break;
		case WKBConstants.wkbPolygon:
			int rings = buffer.getInt();
			for (int i = 0; i < rings; i++) {
				// The first ring is the outside ring; every later ring is a hole.
				readLine(buffer, geo, i == 0 ? GeoPart.RING_TYPE.outside : GeoPart.RING_TYPE.inside);
			}
			break;
		case WKBConstants.wkbMultiPoint:
		case WKBConstants.wkbMultiLineString:
		case WKBConstants.wkbMultiPolygon:
			// Each member is a full geometry with its own header. It is read recursively and
			// appended to the same GeoBuffer, so all of a MULTIPOLYGON's rings end up in one flat
			// list of parts.
			int count = buffer.getInt();
			for (int i = 0; i < count; i++) {
				readGeometry(buffer, geo);
			}
			break;
		default:
			// A geometry collection reaches this point and fails here; an unknown type already
			// fails inside is.
			throw new RuntimeException("不支持的几何类型：" + is(type).name());
		}
	}

	/**
	 * Reads a point count and the points into one line part, or one ring when ringType is set.
	 */
	private void readLine(ByteBuffer buffer, GeoBuffer geo, GeoPart.RING_TYPE ringType) {
		int points = buffer.getInt();
		// The capacity is the number of points times the dimension.
		DoubleBuilder doubleBuilder = BuilderCreator.createDouble(points * geo.getDimension());
		double minX = 0, minY = 0, maxX = 0, maxY = 0;
		for (int i = 0; i < points; i++) {
			double x = buffer.getDouble();
			double y = buffer.getDouble();
			// The first point sets all four bounds; with zero points they stay 0.
			if (i == 0 || x > maxX)
				maxX = x;
			if (i == 0 || x < minX)
				minX = x;
			if (i == 0 || y > maxY)
				maxY = y;
			if (i == 0 || y < minY)
				minY = y;
			doubleBuilder.append(x);
			doubleBuilder.append(y);
			// z follows x and y for each point and plays no part in the extent.
			if (geo.getDimension() == 3)
				doubleBuilder.append(buffer.getDouble());
		}
		if (ringType == null) {
			geo.addLinePart(doubleBuilder, minX, minY, maxX, maxY);
		} else {
			geo.addPolygonPart(doubleBuilder, minX, minY, maxX, maxY, ringType);
		}
	}
}
