package com.gartalix.commons.util;

public class BuilderCreator {

	/**
	 * @param capacity 预计追加的 double 个数
	 */
	public static DoubleBuilder createDouble(int capacity) {
		return new DoubleBuilder(capacity);
	}
}
