/*
 * Query builder: the setters each return a Query, so configuration calls can be chained. list
 * loads all rows at once, while scroll returns an IScroll over them.
 */
package com.gartalix.resources.sql;

import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.type.Type;

import java.sql.SQLException;
import java.util.List;

//T 表示最终返回的结果类型
//Trans 表示字段类型的转化
public interface Query<T, Trans> {
    Query<T, Trans> setResultTransformer(Trans transformer);

    Query<T, Trans> addScalar(String sql, Type type);

    Query<T, Trans> setParameter(int position, Object val);

    Query<T, Trans> setFirstResult(Integer firstRow);

    Query<T, Trans> setMaxResults(Integer maxRows);

    Query<T, Trans> setFetchSize(Integer fetchSize);

    List<T> list() throws SQLException;

    IScroll<T> scroll() throws SQLException;
}
