/*
 * String column type: isType accepts only String, and toType keeps null and otherwise calls
 * toString on any value. The input and output methods use the string column methods of the
 * dialect.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;

public class TypeString implements Type {

	public static final TypeString INSTANCE = new TypeString();

	/**
	 * QueryFilterToSQL allows like/startWith/endWith only for types named "string".
	 */
	@Override
	public String name() {
		return "string";
	}

	@Override
	public boolean isType(Object value) {
		return value instanceof String;
	}

	@Override
	public Object toType(Object value) {
		if (value == null)
			return null;
		// Any object is accepted, so an Integer 7 becomes "7" and other objects give their own
		// toString text.
		return value.toString();
	}

	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		dataInput.columnString(input, value, indexOrLabelName);
	}

	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return dataOutput.columnString(output, indexOrLabelName);
	}
}
