/*
 * Double type. toType turns numbers and numeric strings into a Double, and values are written and
 * read through the double column methods.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;

public class TypeDouble implements Type {

	public static final TypeDouble INSTANCE = new TypeDouble();

	@Override
	public String name() {
		return "double";
	}

	@Override
	public boolean isType(Object value) {
		return value instanceof Double;
	}

	/**
	 * Numbers are converted with doubleValue(); strings are parsed after trimming.
	 */
	@Override
	public Object toType(Object value) {
		if (value == null || value instanceof Double)
			return value;
		// For example, Integer 3 gives 3.0; a Long above 2^53 may lose its low digits.
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		// Double.valueOf accepts forms such as "1e3" (1000.0) and "NaN"; any other text throws
		// NumberFormatException.
		if (value instanceof String)
			return Double.valueOf(((String) value).trim());
		throw new RuntimeException(value.getClass() + "不能转换为" + name());
	}

	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		dataInput.columnDouble(input, value, indexOrLabelName);
	}

	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return dataOutput.columnDouble(output, indexOrLabelName);
	}
}
