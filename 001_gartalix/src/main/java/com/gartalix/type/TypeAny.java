/*
 * Accepts any value: isType is always true, and toType returns the value unchanged. Writing
 * delegates to a concrete Type chosen from the value's Java class, while reading always asks the
 * output for a string.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.spatial.Geom;
import com.gartalix.spatial.geofeature.GeoBuffer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.locationtech.jts.geom.Geometry;

/**
 * 任意类型 (如 count 的参数, 未知类型的字段): 接受任何值, 写入时按值的 Java 类选择列方法.
 */
public class TypeAny implements Type {

	/**
	 * The class keeps no state, so one shared instance serves all callers.
	 */
	public static final TypeAny INSTANCE = new TypeAny();

	@Override
	public String name() {
		return "any";
	}

	@Override
	public boolean isType(Object value) {
		return true;
	}

	@Override
	public Object toType(Object value) {
		return value;
	}

	/**
	 * Picks the type by the value's class; a null or unrecognised value is written as a string.
	 */
	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		// A geometry in any of these three forms is wrapped as a Geom and written as a geometry,
		// before the class checks run.
		if (value instanceof Geom || value instanceof Geometry || value instanceof GeoBuffer) {
			dataInput.columnGeometry(input, TypeGeometry.toGeom(value), indexOrLabelName);
			return;
		}
		Type type = typeOf(value);
		// The chosen type converts the value before writing it; for example, a Float 1.5f goes to
		// TypeDouble and a Short goes to TypeInteger.
		type.input(dataInput, input, type.toType(value), indexOrLabelName);
	}

	/**
	 * The column's type is unknown, so it is read as text.
	 */
	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return dataOutput.columnString(output, indexOrLabelName);
	}

	private static Type typeOf(Object value) {
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
			return TypeInteger.INSTANCE;
		if (value instanceof Long)
			return TypeLong.INSTANCE;
		if (value instanceof Double || value instanceof Float)
			return TypeDouble.INSTANCE;
		if (value instanceof BigDecimal || value instanceof BigInteger)
			return TypeBigDecimal.INSTANCE;
		if (value instanceof Boolean)
			return TypeBoolean.INSTANCE;
		if (value instanceof byte[])
			return TypeBytes.INSTANCE;
		// java.sql.Date and java.sql.Timestamp are subclasses of Date, so they are written as
		// timestamps as well.
		if (value instanceof Date)
			return TypeTimestamp.INSTANCE;
		// Everything else, including null and String, is written as a string.
		return TypeString.INSTANCE;
	}
}
