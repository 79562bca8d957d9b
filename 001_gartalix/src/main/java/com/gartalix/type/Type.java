package com.gartalix.type;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.IResourcesDataOutput;

/**
 * 系统内部的值类型. 方言按数据库类型名和 Java 类注册类型, 读写值时由类型选择
 * IResourcesDataInput / IResourcesDataOutput 中对应的列方法.
 */
public interface Type {

	/**
	 * 类型名, 如 "string", "integer".
	 */
	String name();

	/**
	 * value 是否已是本类型的 Java 值.
	 */
	boolean isType(Object value);

	/**
	 * 将 value 转为本类型的 Java 值; null 原样返回, 无法转换时抛出 RuntimeException.
	 */
	Object toType(Object value);

	/**
	 * 通过 dataInput 中与本类型对应的列方法写入 value.
	 */
	<INPUT, INDEX_OR_LABEL> void input(IResourcesDataInput<INPUT, INDEX_OR_LABEL> dataInput, INPUT input, Object value,
			INDEX_OR_LABEL indexOrLabelName) throws Exception;

	/**
	 * 通过 dataOutput 中与本类型对应的列方法读出值.
	 */
	<OUTPUT, INDEX_OR_LABEL> Object output(IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> dataOutput, OUTPUT output,
			INDEX_OR_LABEL indexOrLabelName) throws Exception;
}
