/*
 * Integer column type: isType accepts only Integer objects, and toType turns Numbers and numeric
 * strings into Integer while passing null through. The input and output methods hand the value to
 * the integer column methods of a dialect's data input or output. Types.INTEGER is the shared
 * INSTANCE.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;

public class TypeInteger implements Type {

	public static final TypeInteger INSTANCE = new TypeInteger();

	@Override
	public String name() {
		return "integer";
	}

	@Override
	public boolean isType(Object value) {
		return value instanceof Integer;
	}

	/**
	 * Numbers are narrowed with intValue(); strings are parsed after trimming.
	 */
	@Override
	public Object toType(Object value) {
		if (value == null || value instanceof Integer)
			return value;
		// Narrowing keeps the low 32 bits, so 3.9 gives 3 and 4294967297L gives 1.
		if (value instanceof Number)
			return ((Number) value).intValue();
		// A blank or non-numeric string makes Integer.valueOf throw NumberFormatException.
		if (value instanceof String)
			return Integer.valueOf(((String) value).trim());
		throw new RuntimeException(value.getClass() + "不能转换为" + name());
	}

	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		dataInput.columnInteger(input, value, indexOrLabelName);
	}

	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return dataOutput.columnInteger(output, indexOrLabelName);
	}
}
