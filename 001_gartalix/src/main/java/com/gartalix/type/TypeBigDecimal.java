/*
 * Decimal type. toType turns values into BigDecimal, and they are written and read through the
 * input's and output's BigDecimal column methods.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;

import java.math.BigDecimal;
import java.math.BigInteger;

public class TypeBigDecimal implements Type {

	public static final TypeBigDecimal INSTANCE = new TypeBigDecimal();

	@Override
	public String name() {
		return "bigdecimal";
	}

	@Override
	public boolean isType(Object value) {
		return value instanceof BigDecimal;
	}

	/**
	 * Other numbers go through their decimal text, so 0.1d becomes 0.1, not the binary expansion.
	 */
	@Override
	public Object toType(Object value) {
		if (value == null || value instanceof BigDecimal)
			return value;
		// A BigInteger converts exactly, with scale 0.
		if (value instanceof BigInteger)
			return new BigDecimal((BigInteger) value);
		// For example, Float 0.1f, whose toString is "0.1", gives 0.1, and " 2.50 " is trimmed to
		// 2.50, keeping scale 2. An unparsable string, or a NaN or infinite double, throws
		// NumberFormatException.
		if (value instanceof Number || value instanceof String)
			return new BigDecimal(value.toString().trim());
		throw new RuntimeException(value.getClass() + "不能转换为" + name());
	}

	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		// The value is passed on as given; no conversion happens here.
		dataInput.columnBigDecimal(input, value, indexOrLabelName);
	}

	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return dataOutput.columnBigDecimal(output, indexOrLabelName);
	}
}
