package com.gartalix.resources.datatable.dao;

import com.gartalix.type.Type;

import java.util.List;
import java.util.Map;

/**
 * 结果转换器: turns a result (RS) read through a dialect (D) into rows of T.
 *
 * @param <T>  行类型
 * @param <D>  方言
 * @param <RS> 结果集
 * @param <SS> 游标所需的语句信息
 */
public interface ITransformer<T, D, RS, SS> {

    List<T> extractData(D dialect, RS rs, Map<String, Type> typeMap) throws DataAccessException;

    IScroll<T> extractDataScroll(D dialect, RS rs, Map<String, Type> typeMap, SS scrollStatement) throws DataAccessException;
}
