/*
 * Timestamp column type: any java.util.Date counts as a value, and toType turns epoch milliseconds
 * or date strings into a plain java.util.Date. The input and output methods go through the
 * timestamp column methods of the dialect.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;

import java.sql.Timestamp;
import java.util.Date;

public class TypeTimestamp implements Type {

	public static final TypeTimestamp INSTANCE = new TypeTimestamp();

	@Override
	public String name() {
		return "timestamp";
	}

	/**
	 * Any java.util.Date, including java.sql.Date and Timestamp.
	 */
	@Override
	public boolean isType(Object value) {
		return value instanceof Date;
	}

	/**
	 * Numbers are epoch milliseconds; strings are "yyyy-MM-dd HH:mm:ss[.fff]" or "yyyy-MM-dd".
	 */
	@Override
	public Object toType(Object value) {
		// Date subclasses such as java.sql.Timestamp are returned as the same object, so a
		// Timestamp keeps its nanoseconds here.
		if (value == null || value instanceof Date)
			return value;
		if (value instanceof Number)
			return new Date(((Number) value).longValue());
		if (value instanceof String) {
			String s = ((String) value).trim();
			// A space after the first character marks a date-and-time string for
			// Timestamp.valueOf. Without one, the text must be a bare date for
			// java.sql.Date.valueOf. Either parser throws IllegalArgumentException on any other
			// shape.
			if (s.indexOf(' ') > 0)
				return new Date(Timestamp.valueOf(s).getTime());
			return new Date(java.sql.Date.valueOf(s).getTime());
		}
		throw new RuntimeException(value.getClass() + "不能转换为" + name());
	}

	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		dataInput.columnTimestamp(input, value, indexOrLabelName);
	}

	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return dataOutput.columnTimestamp(output, indexOrLabelName);
	}
}
