/*
 * Geometry column type reporting Oracle SDO as its spatial type; toType accepts only Geom values,
 * switching them to the geoBuffer form in place.
 */
package com.gartalix.type;

import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;

public class TypeSDOGeometry extends TypeGeometry implements Type {

	public static final TypeSDOGeometry INSTANCE = new TypeSDOGeometry();

	public Constants.SPATIAL_TYPE getSpatialType() {
		return Constants.SPATIAL_TYPE.sdo;
	}

	@Override
	public Object toType(Object value) {
		if (value == null)
			return null;
		if (!(value instanceof Geom)) {
			throw new RuntimeException("转换类型必须为Geom");
		}
		Geom geom = (Geom) value;
		geom.changeType(Constants.SPATIAL_TYPE.geoBuffer);
		return geom;
	}

}
