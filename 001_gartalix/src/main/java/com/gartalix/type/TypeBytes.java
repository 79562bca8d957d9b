/*
 * Binary type. Only byte[] is accepted, nothing is converted from other values, and the bytes are
 * written and read through the byte column methods.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;

public class TypeBytes implements Type {

	public static final TypeBytes INSTANCE = new TypeBytes();

	@Override
	public String name() {
		return "bytes";
	}

	@Override
	public boolean isType(Object value) {
		return value instanceof byte[];
	}

	@Override
	public Object toType(Object value) {
		// null and byte[] are returned as they are; a String, for example, is rejected rather than
		// encoded.
		if (value == null || value instanceof byte[])
			return value;
		throw new RuntimeException(value.getClass() + "不能转换为" + name());
	}

	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		// The value is passed on without being converted.
		dataInput.columnBytes(input, value, indexOrLabelName);
	}

	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return dataOutput.columnBytes(output, indexOrLabelName);
	}
}
