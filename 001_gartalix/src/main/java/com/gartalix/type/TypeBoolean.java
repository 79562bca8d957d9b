/*
 * Boolean type. toType turns numbers and the words true and false into a Boolean, and values are
 * written and read through the boolean column methods.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;

public class TypeBoolean implements Type {

	public static final TypeBoolean INSTANCE = new TypeBoolean();

	@Override
	public String name() {
		return "boolean";
	}

	@Override
	public boolean isType(Object value) {
		return value instanceof Boolean;
	}

	/**
	 * Numbers are true when not zero; only the strings "true" and "false" (any case) convert.
	 */
	@Override
	public Object toType(Object value) {
		if (value == null || value instanceof Boolean)
			return value;
		// The test uses doubleValue, so 0.5 gives true, while 0 and -0.0 give false.
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value instanceof String) {
			// Surrounding blanks are trimmed, so " TRUE " gives true; "1" or "yes" fall through to
			// the exception.
			String s = ((String) value).trim();
			if (s.equalsIgnoreCase("true"))
				return Boolean.TRUE;
			if (s.equalsIgnoreCase("false"))
				return Boolean.FALSE;
		}
		throw new RuntimeException(value + "不能转换为" + name());
	}

	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		// The value reaches the input without being converted.
		dataInput.columnBoolean(input, value, indexOrLabelName);
	}

	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return dataOutput.columnBoolean(output, indexOrLabelName);
	}
}
