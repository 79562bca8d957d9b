/*
 * Base of the geometry types. Values are normalised to Geom and written and read through the
 * geometry column methods, and each subclass names its stored form in getSpatialType. toGeom has
 * package access, so TypeAny reuses it.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.Geom;
import com.gartalix.spatial.geofeature.GeoBuffer;

import org.locationtech.jts.geom.Geometry;

/**
 * 几何类型. 值统一为 Geom; 子类给出数据库中几何的存储形式.
 */
public abstract class TypeGeometry implements Type {

	/**
	 * 数据库中几何的存储形式.
	 */
	public abstract Constants.SPATIAL_TYPE getSpatialType();

	@Override
	public String name() {
		return "geometry";
	}

	@Override
	public boolean isType(Object value) {
		// A raw JTS Geometry or GeoBuffer does not count as this type; toType wraps it first.
		return value instanceof Geom;
	}

	/**
	 * A JTS Geometry or a GeoBuffer is wrapped in a Geom of that form; a Geom is returned as is.
	 */
	@Override
	public Object toType(Object value) {
		return toGeom(value);
	}

	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		// The value is passed on as given; toType is not applied here.
		dataInput.columnGeometry(input, value, indexOrLabelName);
	}

	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return dataOutput.columnGeometry(output, indexOrLabelName);
	}

	static Geom toGeom(Object value) {
		// null casts to a null Geom, so null passes through unchanged.
		if (value == null || value instanceof Geom)
			return (Geom) value;
		if (value instanceof Geometry)
			return new Geom(Constants.SPATIAL_TYPE.jts, value);
		if (value instanceof GeoBuffer)
			return new Geom(Constants.SPATIAL_TYPE.geoBuffer, value);
		// Any other value, for example a byte[] or a String, is rejected.
		throw new RuntimeException(value.getClass() + "不能转换为Geom");
	}
}
