/*
 * Decodes an Oracle SDO_GEOMETRY struct into a GeoBuffer. toGeoBuffer reads the gtype and SRID
 * from the struct's first two attributes. It splits the gtype into dimension flags and a geometry
 * code with buildGeometryTypeAndZM, maps the code to a GEO_TYPE with is, and hands off to a
 * per-type reader. Points come from the SDO_POINT struct or the ordinate array. Lines, polygons
 * and multi-geometries are cut from the ordinate array, and readPointArray copies each part and
 * computes its x/y bounding box. A shared static instance is handed out by decoder(), and the
 * class declares no instance fields.
 */
package com.gartalix.spatial.oracle;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.spatial.AGeomDecoder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeomDecoder;
import com.gartalix.spatial.GeometryInfo;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;

import java.io.IOException;
import java.sql.SQLException;

import oracle.jdbc.internal.OracleArray;
import oracle.jdbc.internal.OracleStruct;
import oracle.sql.Datum;

/**
 * Oracle 解码器实现
 * 
 */
@AGeomDecoder(type = Constants.SPATIAL_TYPE.sdo)
public class OracleDecoder implements GeomDecoder<Object> {

	/**
	 * Geometry codes as found in the last two digits of SDO_GTYPE, e.g. 2003 gives 3; is() maps
	 * each to a GEO_TYPE, but UNKNOWN has no mapping there and is rejected.
	 */
	protected static final int UNKNOWN = 0;
	protected static final int POINT = 1;
	protected static final int LINESTRING = 2;
	protected static final int POLYGON = 3;
	protected static final int COLLECTION = 4;
	protected static final int MULTIPOINT = 5;
	protected static final int MULTILINESTRING = 6;
	protected static final int MULTIPOLYGON = 7;

	/**
	 * Shared instance returned by decoder(); with no instance fields, one object serves every
	 * caller.
	 */
	protected static OracleDecoder _decoder = new OracleDecoder();

	public static OracleDecoder decoder() {
		return _decoder;
	}

	/**
	 * 解析SDO_GTYPE，得到几何类型及是否带 Z / M
	 * 
	 * @param sdoGtype
	 * @return
	 * @throws java.io.IOException
	 */
	public GeometryInfo buildGeometryTypeAndZM(Integer sdoGtype)
			throws IOException {
		GeometryInfo info = new GeometryInfo();
		String gtype = sdoGtype.toString();
		// The gtype must have exactly four digits, such as 2003 or 3302: the first digit gives the
		// dimension and the last two the geometry code; any other length fails with a
		// RuntimeException.
		if (gtype.length() != 4) {
			throw new RuntimeException("sdoGtype" + sdoGtype + "长度不为4");
		}
		if (gtype.charAt(0) == '3') {
			info.hasZ = true;
		}
		// A leading '4' is XYZM: four ordinates a point, of which the measure is not kept.
		if (gtype.charAt(0) == '4') {
			info.hasZ = true;
			info.hasM = true;
		}
		// Positions 2 and 3 give the code: 3302 yields 2 (line) with hasZ set, and 2007 yields 7
		// (multipolygon).
		info.geometryType = Integer.valueOf(gtype.substring(2, 4));
		return info;
	}

	/**
	 * 将数据值转为 GeoBuffer
	 * 
	 * @param value
	 *            数据值
	 * @return
	 * @throws Exception
	 */
	public GeoBuffer toGeoBuffer(Object value) throws Exception {
		// An already decoded GeoBuffer is returned unchanged, so callers may pass either form.
		if (value instanceof GeoBuffer) {
			return (GeoBuffer) value;
		}
		OracleStruct struct = (OracleStruct) value;
		Datum[] data = null;
		int type = 2000; // SDO_Geometry
		data = struct.getOracleAttributes();
		// SDO_GEOMETRY attributes are ordered gtype, SRID, point, elem info, ordinates, which is
		// why indexes 0 to 4 are used throughout.
		type = data[0].intValue();

		GeometryInfo info = buildGeometryTypeAndZM(type);

		Integer srid = null;
		// A null SRID attribute leaves srid null in the GeoBuffer.
		if (data[1] != null) {
			srid = data[1].intValue();
		}
		int dataByteLength = Long.valueOf(struct.getLength()).intValue();

		Constants.GEO_TYPE geoType = is(info.geometryType);
		// The buffer keeps x, y and z; a measure is dropped when the ordinates are read.
		int inputDimension = info.hasZ() ? 3 : 2;
		GeoBuffer geo = new GeoBuffer(geoType, srid, inputDimension);
		// The arrays are read from the JDBC attributes, as dealWithPoint does.
		Object[] attributes = struct.getAttributes();

		// Case labels here are GEO_TYPE enum constants, not the int codes of the same names;
		// COLLECTION falls to the default branch and is rejected.
		switch (geoType) {
		case POINT:
			dealWithPoint(struct, geo, info);
			break;
		case LINESTRING:
			OracleArray datasarray = (OracleArray) attributes[4];
			dealWithLineString(datasarray.getDoubleArray(), geo, info);
			break;
		case POLYGON:
			dealWithPolygon(attributes, geo, info);
			break;
		case MULTIPOINT:
			dealWithMultiPoint(attributes, geo, info);
			break;
		case MULTILINESTRING:
			dealWithMultiLine(attributes, geo, info);
			break;
		case MULTIPOLYGON:
			dealWithMultiPolygon(attributes, geo, info);
			break;
		default:
			throw new RuntimeException("不支持的几何类型：" + geoType.name());
		}
		return geo;
	}

	/**
	 * 将数据库的类型 标示转为 GeoBuffer.GEO_TYPE
	 * 
	 * @param type
	 * @return
	 */
	public Constants.GEO_TYPE is(int type) {
		switch (type) {
		case POINT:
			return Constants.GEO_TYPE.POINT;
		case LINESTRING:
			return Constants.GEO_TYPE.LINESTRING;
		case POLYGON:
			return Constants.GEO_TYPE.POLYGON;
		case COLLECTION:
			return Constants.GEO_TYPE.COLLECTION;
		case MULTIPOINT:
			return Constants.GEO_TYPE.MULTIPOINT;
		case MULTILINESTRING:
			return Constants.GEO_TYPE.MULTILINESTRING;
		case MULTIPOLYGON:
			return Constants.GEO_TYPE.MULTIPOLYGON;
		default:
			throw new RuntimeException("未知的数据类型" + type);
		}
	}

	private void dealWithPoint(OracleStruct struct, GeoBuffer geo,
			GeometryInfo info) throws SQLException {
		double x = 0d;
		double y = 0d;
		double z = 0d;
		Object[] data = null;
		data = struct.getAttributes();
		OracleStruct point = (OracleStruct) data[2];
		// Without an SDO_POINT the first point is taken from the ordinate array; z stays 0 when
		// the gtype has no Z.
		if (point == null) {
			OracleArray datasarray = (OracleArray) data[4];
			double[] datasords = datasarray.getDoubleArray();
			x = datasords[0];
			y = datasords[1];
			if (info.hasZ) {
				z = datasords[2];
			}
		} else {
			Datum[] xyz = point.getOracleAttributes();
			x = xyz[0].doubleValue();
			y = xyz[1].doubleValue();
			if (info.hasZ) {
				z = xyz[2].doubleValue();
			}
		}
		geo.addPoint(x, y, z);
	}

	private void dealWithMultiPoint(Object[] data, GeoBuffer geo,
			GeometryInfo info) throws Exception {
		double x = 0d;
		double y = 0d;
		double z = 0d;
		double[] dataords = null;
		OracleArray datasarray = (OracleArray) data[4];
		dataords = datasarray.getDoubleArray();
		// Ordinates are read at the gtype's stride; z stays 0 for 2D data.
		int stride = (info.hasZ() ? 3 : 2) + (info.hasM ? 1 : 0);
		// Integer division drops a trailing partial point; for example 9 ordinates of a 3D gtype
		// give 3 points.
		int nums = dataords.length / stride;
		for (int i = 0; i < nums; i++) {
			x = dataords[i * stride];
			y = dataords[i * stride + 1];
			if (info.hasZ) {
				z = dataords[i * stride + 2];
			}

			geo.addPoint(x, y, z);
		}
	}

	/**
	 * 处理point数组， 计算几何的Cordinate ， 并返回geom的extent
	 * 
	 * @param data
	 * @param doubleBuilder
	 * @param info
	 * @return [xmin, ymin, xmax, ymax]
	 */
	private double[] readPointArray(double[] data, DoubleBuilder doubleBuilder,
			GeometryInfo info) throws SQLException {
		double minX = 0, minY = 0;
		double maxX = 0, maxY = 0;
		int count = data.length;

		// The stride counts the measure so each point's x, y and z are read at the right offsets,
		// although only x, y and, with Z, z are appended.
		int inputDimension = (info.hasZ() ? 3 : 2) + (info.hasM ? 1 : 0);

		// The extent covers x and y only: 2D ordinates [1,5,3,2] give [1,2,3,5]; empty input
		// leaves it all zeros.
		for (int i = 0; i < count / inputDimension; i++) {
			double x = data[i * inputDimension];
			double y = data[i * inputDimension + 1];

			// 第一个点作为 extent 的初始值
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
			if (info.hasZ) {
				double z = data[i * inputDimension + 2];
				doubleBuilder.append(z);
			}
			if (info.hasM) {
				// TODO 读取 m
				double measure = data[i * inputDimension + 3];
			}
		}
		doubleBuilder.trimToSize();
		return new double[] { minX, minY, maxX, maxY };
	}

	/**
	 * 处理OracleSDO的linestring
	 * 
	 * @param data
	 * @param geo
	 */
	private void dealWithLineString(double[] data, GeoBuffer geo,
			GeometryInfo info) throws SQLException {

		// Capacity of the full ordinate count suffices, since dropping measures can only shrink
		// what is appended.
		DoubleBuilder doubleBuilder = BuilderCreator.createDouble(data.length);
		double[] bbox = readPointArray(data, doubleBuilder, info);
		// 构造Part
		geo.addLinePart(doubleBuilder, bbox[0], bbox[1], bbox[2], bbox[3]);
	}

	/**
	 * 处理OracleSDO的MULTILINESTRING
	 * 
	 * @param data
	 * @param geo
	 */
	private void dealWithMultiLine(Object[] data, GeoBuffer geo,
			GeometryInfo info) throws SQLException {
		double[] dataords = null;
		int[] elemInfo = null;

		// Elem info holds triplets of 1-based ordinate offset, etype and interpretation; an
		// element ends where the next triplet's offset starts, or at the array's end for the last
		// one.
		OracleArray elemInfoArray = (OracleArray) data[3];
		OracleArray datasarray = (OracleArray) data[4];

		elemInfo = elemInfoArray.getIntArray();
		dataords = datasarray.getDoubleArray();

		int previousEtype = 0;

		// 遍历 多线的每一个线
		for (int i = 0; i < elemInfo.length; i += 3) {
			// 当前点的起点与终点 位置
			int beginIndex = elemInfo[i] - 1;
			int etype = elemInfo[i + 1];
			int endIndex = -1;
			if (i + 3 < elemInfo.length)
				endIndex = elemInfo[i + 3] - 1;

			// A skipped triplet still bounds the element before it, because each length comes from
			// the next triplet's offset whatever its type.
			if (etype != ETYPE.POLYGON_EXTERIOR && etype != ETYPE.LINE && etype != ETYPE.POLYGON_INTERIOR) {
				// 跳过其他类型的元素
				continue;
			}

			previousEtype = etype;
			// 截取点
			double[] dataDouble = null;
			int lenth = 0;
			// For elem info [1,1003,1, 11,2003,1] and 16 ordinates, the exterior takes ordinates 0
			// to 9 and the interior the remaining 6.
			if (endIndex != -1) {
				// 起始点加步长
				lenth = endIndex - beginIndex;
			} else {
				lenth = dataords.length - beginIndex;
			}
			dataDouble = new double[lenth];
			System.arraycopy(dataords, beginIndex, dataDouble, 0, lenth);

			DoubleBuilder doubleBuilder = BuilderCreator.createDouble(lenth);
			double[] bbox = readPointArray(dataDouble, doubleBuilder, info);

			// 构造Part
			if (etype == ETYPE.LINE)
				geo.addLinePart(doubleBuilder, bbox[0], bbox[1], bbox[2],
						bbox[3]);
			else {
				if (etype == ETYPE.POLYGON_EXTERIOR)
					geo.addPolygonPart(doubleBuilder, bbox[0], bbox[1],
							bbox[2], bbox[3], GeoPart.RING_TYPE.outside);
				else
					geo.addPolygonPart(doubleBuilder, bbox[0], bbox[1],
							bbox[2], bbox[3], GeoPart.RING_TYPE.inside);
			}
		}

	}

	/**
	 * 处理OracleSDO的polygon
	 * 
	 * @param data
	 * @param geo
	 * @throws SQLException
	 */
	private void dealWithPolygon(Object[] data, GeoBuffer geo,
			GeometryInfo info) throws SQLException {
		// Polygon rings follow the same walk: etype 1003 becomes an outer ring and 2003 an inner
		// ring.
		dealWithMultiLine(data, geo, info);
	}

	/**
	 * 处理OracleSDO的multipolygon
	 * 
	 * @param data
	 * @param geo
	 * @throws SQLException
	 */
	private void dealWithMultiPolygon(Object[] data, GeoBuffer geo,
			GeometryInfo info) throws SQLException {
		// Multipolygons are read identically, each ring added in elem-info order with its ring
		// type.
		dealWithMultiLine(data, geo, info);
	}
}
