/*
 * Binds ITransformer to JDBC with ISQLDialect, ResultSet and JDBCScrollStatement, and provides
 * shared MAP, ARRAY and ONEFILED transformers.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datatable.dao.ITransformer;
import com.gartalix.resources.dialect.sql.ISQLDialect;

import java.sql.ResultSet;
import java.util.Map;

public interface IJDBCTransformer<T> extends ITransformer<T, ISQLDialect, ResultSet,JDBCScrollStatement> {
  IJDBCTransformer<Map<String, Object>> MAP = new MapJDBCTransformer();
  IJDBCTransformer<Object[]> ARRAY = new ArrayJDBCTransformer();
  OneFiledJDBCTransformer ONEFILED = new OneFiledJDBCTransformer();
}
