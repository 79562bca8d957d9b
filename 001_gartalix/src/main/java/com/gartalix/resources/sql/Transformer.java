package com.gartalix.resources.sql;

/**
 * 结果转换器 用于将 JDBC ResultSet 转换成指定的内部对象
 */
public interface Transformer<T> {
}
