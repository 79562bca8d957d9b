/*
 * Contract for running SQL over JDBC. Positional args pair with Types, and returnTypeMap overrides
 * the types of result columns. startRow, rowLimit and batchSize control paging and batching, and
 * an IJDBCTransformer shapes each row into a list or a scroll. The execute methods return their
 * results as a list of the caller's PK type.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.type.Type;

import java.util.List;
import java.util.Map;

public interface IJDBCGenericDao {
  Object[] excuteProcedure(String procedureName,ProcedureParamCell... params);
  <T> List<T> queryBySql(String sql, Object[] args, Type[] types, Map<String, Type> returnTypeMap,Integer startRow,Integer rowLimit,Integer batchSize,IJDBCTransformer<T> jdbcTransformer) throws DataAccessException;
  List<Map<String,Object>> queryBySql(String sql,Object[] args)throws DataAccessException;
  <T> IScroll<T> scrollBySql(String sql,Object[] args,Type[] types,Map<String,Type> returnTypeMap,Integer startRow,Integer rowLimit,Integer batchSize,IJDBCTransformer<T> jdbcTransformer);
  Long getCountBySql(String sql,Object[] args,Type[] types);
  <PK> List<PK> doBatchExecuteSql(String sql, List<Object[]> argsList, Type[] types,Integer batchSize) throws DataAccessException;
  //（执行sql）
  <PK> List<PK> doExecuteSql(String sql, Object[] args, Type[] types) throws DataAccessException;
  <PK> List<PK> doExecuteSql(String sql);
}
