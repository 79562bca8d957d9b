/*
 * Long column type, built like the integer one: isType accepts only Long objects, and toType
 * converts Numbers and trimmed strings to Long. The input and output methods delegate to the long
 * column methods of the dialect's data input or output.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;

public class TypeLong implements Type {

	public static final TypeLong INSTANCE = new TypeLong();

	@Override
	public String name() {
		return "long";
	}

	@Override
	public boolean isType(Object value) {
		return value instanceof Long;
	}

	/**
	 * Numbers are converted with longValue(); strings are parsed after trimming.
	 */
	@Override
	public Object toType(Object value) {
		if (value == null || value instanceof Long)
			return value;
		// A Double 2.7 becomes 2L because longValue drops the fraction, and an Integer 5 is
		// widened to 5L.
		if (value instanceof Number)
			return ((Number) value).longValue();
		// Long.valueOf takes only an optional sign and digits, so "12.0" fails with
		// NumberFormatException.
		if (value instanceof String)
			return Long.valueOf(((String) value).trim());
		throw new RuntimeException(value.getClass() + "不能转换为" + name());
	}

	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		dataInput.columnLong(input, value, indexOrLabelName);
	}

	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return dataOutput.columnLong(output, indexOrLabelName);
	}
}
