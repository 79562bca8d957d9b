/*
 * Gathers the shared INSTANCE of each basic type under one constant, so dialect and table code can
 * refer to the types and compare them. The private constructor keeps the class from being
 * instantiated.
 */
package com.gartalix.type;

/**
 * 方言注册时常用的类型实例.
 */
public final class Types {

	public static final Type INTEGER = TypeInteger.INSTANCE;

	public static final Type LONG = TypeLong.INSTANCE;

	public static final Type DOUBLE = TypeDouble.INSTANCE;

	public static final Type BIGDECIMAL = TypeBigDecimal.INSTANCE;

	public static final Type BOOLEAN = TypeBoolean.INSTANCE;

	public static final Type STRING = TypeString.INSTANCE;

	public static final Type TIME_STAMP = TypeTimestamp.INSTANCE;

	/**
	 * 函数没有返回值时使用.
	 */
	public static final Type VOID = TypeVoid.INSTANCE;

	/**
	 * 类型未知的字段, 接受任何值.
	 */
	public static final Type UNKNOWN = TypeAny.INSTANCE;

	private Types() {
	}
}
