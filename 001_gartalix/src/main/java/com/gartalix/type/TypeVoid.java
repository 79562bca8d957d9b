/*
 * Void type for results that carry no value: only null passes isType and toType, and writing
 * always throws. Reading returns null without touching the data output.
 */
package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;

/**
 * 无返回值, 如 MySQL 空间关系函数. 只有 null 属于此类型.
 */
public class TypeVoid implements Type {

	public static final TypeVoid INSTANCE = new TypeVoid();

	@Override
	public String name() {
		return "void";
	}

	@Override
	public boolean isType(Object value) {
		return value == null;
	}

	@Override
	public Object toType(Object value) {
		if (value == null)
			return null;
		throw new RuntimeException(value.getClass() + "不能转换为" + name());
	}

	@Override
	public <INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input,
			Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
		// Throws even for a null value, so no write through this type ever reaches the data input.
		throw new RuntimeException("void类型不能写入值");
	}

	@Override
	public <OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception {
		return null;
	}
}
