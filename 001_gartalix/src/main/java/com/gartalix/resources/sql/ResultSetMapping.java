package com.gartalix.resources.sql;

import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.type.Type;

import java.sql.ResultSet;
import java.util.Map;

/**
 * 映射
 *
 * @param <T>
 */
public interface ResultSetMapping<T> {

	/**
	 * 
	 * rs 中的 列名必须和 typeMap 中的 列名吻合
	 * 
	 * @param rs
	 * @param typeMap
	 * @param dialect
	 * @return
	 */
	public T mapping(ResultSet rs, Map<String, Type> typeMap, ISQLDialect dialect);
}
