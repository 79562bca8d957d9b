/*
 * Geometry type reporting WKB as its spatial type, exposed through a shared INSTANCE.
 */
package com.gartalix.type;

import com.gartalix.spatial.Constants;

public class TypeWKBGeometry extends TypeGeometry implements Type {

	public static final TypeWKBGeometry INSTANCE = new TypeWKBGeometry();

	public Constants.SPATIAL_TYPE getSpatialType() {
		return Constants.SPATIAL_TYPE.wkb;
	}

}
