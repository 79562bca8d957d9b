package com.gartalix.spatial;

public class Constants {

	/**
	 * 几何的表示形式: hexwkb 为 hex 编码的 (E)WKB 文本 (PostGIS 读出的形式), wkb 为 MySQL 存储的字节
	 * (4 字节小端 SRID + WKB), geoBuffer 为 GeoBuffer, jts 为 JTS Geometry, sdo 为 Oracle SDO_GEOMETRY,
	 * gdalGeometry 为 GDAL 的 org.gdal.ogr.Geometry; postgis 与 shape 只标示列的存储方式.
	 */
	public enum SPATIAL_TYPE {
		hexwkb, wkb, geoBuffer, jts, sdo, postgis, shape, gdalGeometry
	}

	/**
	 * 几何类型
	 */
	public enum GEO_TYPE {
		UNKNOWN, POINT, LINESTRING, POLYGON, COLLECTION, MULTIPOINT, MULTILINESTRING, MULTIPOLYGON, GEOMETRY
	}

	/**
	 * 空间参考的坐标单位
	 */
	public enum SPATIAL_UNIT {
		degree, meter
	}

	/**
	 * EPSG codes 4000-4999 are geographic coordinate systems (e.g. 4326, 4490), measured in
	 * degrees; any other SRID, or none, is taken as projected in meters.
	 */
	public static SPATIAL_UNIT getSpatialUnitBySRID(Integer srid) {
		if (srid != null && srid >= 4000 && srid < 5000) {
			return SPATIAL_UNIT.degree;
		}
		return SPATIAL_UNIT.meter;
	}
}
