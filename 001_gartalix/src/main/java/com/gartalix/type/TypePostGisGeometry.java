package com.gartalix.type;

import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;

/**
 * PostGIS (及 Kingbase) 的 geometry 列: 读出为 hex WKB, 写入前也转为 hex WKB.
 */
public class TypePostGisGeometry extends TypeGeometry implements Type {

	public static final TypePostGisGeometry INSTANCE = new TypePostGisGeometry();

	@Override
	public Constants.SPATIAL_TYPE getSpatialType() {
		return Constants.SPATIAL_TYPE.postgis;
	}

	/**
	 * The Geom is changed in place to hex WKB (with its SRID) and returned.
	 */
	@Override
	public Object toType(Object value) {
		Geom geom = toGeom(value);
		if (geom != null) {
			geom.changeType(Constants.SPATIAL_TYPE.hexwkb);
		}
		return geom;
	}
}
