/*
 * Declares the SQL data access operations: list and scroll queries mapped through an
 * SQLTransformer, count queries, stored-procedure calls, and single or batched statement
 * execution. Each statement method takes SQL text, its parameter values and a matching Type array.
 */
package com.gartalix.resources.sql;

import com.gartalix.resources.datatable.Scroll;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.sql.jdbc.ProcedureParamCell;
import com.gartalix.resources.sql.jdbc.SQLTransformer;
import com.gartalix.resources.type.Type;

import java.util.List;
import java.util.Map;

public interface SQLGenericDao {
    /**
     * Only this method and doBatchExecuteSql declare the checked DataAccessException.
     */
    public <T> List<T> queryBySql(String sql, Object[] params, Type[] parameterTypes, Map<String, Type> resultMap, Integer start, Integer limit, Integer fetchSize, SQLTransformer<T> sqlTransformer) throws DataAccessException;

    public <T> Scroll<T> scrollBySql(String sql, Object[] params, Type[] parameterTypes, Map<String, Type> resultMap, Integer start, Integer limit, Integer fetchSize, SQLTransformer<T> sqlTransformer);

    public Long getCountBySql(String sql, Object[] params, Type[] parameterTypes);

    public Object[] excuteProcedure(String procedureName, ProcedureParamCell... procedureParamCells);

    public void doBatchExecuteSql(String sql, List<Object[]> params, Type[] parameterTypes, Integer fetchSize) throws DataAccessException;

    public void doExecuteSql(String sql, Object[] params, Type[] types) throws DataAccessException;

}
