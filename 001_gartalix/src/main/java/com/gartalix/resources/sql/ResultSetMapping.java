package com.gartalix.resources.sql;

import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.type.Type;

import java.util.Map;

/**
 * 映射
 *
 * @param <T>  每行映射成的结果
 * @param <RS> 读取的结果: JDBC ResultSet, 或 FGDB / OGR 的游标
 */
public interface ResultSetMapping<T, RS> {

	/**
	 * 
	 * rs 中的 列名必须和 typeMap 中的 列名吻合
	 * 
	 * @param rs
	 * @param typeMap
	 * @param dialect
	 * @return
	 */
	public T mapping(RS rs, Map<String, Type> typeMap, ISQLDialect dialect);
}
