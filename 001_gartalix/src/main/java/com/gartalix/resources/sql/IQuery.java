package com.gartalix.resources.sql;

import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.type.Type;

import java.util.List;
import java.util.Map;

/**
 * 查询. T 是每行结果的类型, Trans 是把结果转为 T 的转换器. 设置方法返回查询本身, 可连写后再 list() 或 scroll().
 */
public interface IQuery<T, Trans> {

    IQuery<T, Trans> setResultTransformer(Trans transformer);

    /**
     * 指定一个结果列的类型
     */
    IQuery<T, Trans> addScalar(String key, Type type);

    /**
     * 替换结果列的类型表
     */
    IQuery<T, Trans> addScalar(Map<String, Type> returnTypeMap);

    /**
     * 在 index (从 0 开始) 处插入一个参数
     */
    IQuery<T, Trans> setParameter(int index, Object arg);

    /**
     * 在已有参数后追加参数
     */
    IQuery<T, Trans> setParameters(Object[] args);

    /**
     * 每个参数一个类型, 顺序与参数相同. null 保留原有的类型.
     */
    void setInputTypes(Type[] inputTypes);

    /**
     * 第一行的序号 (从 0 开始), null 保留原值.
     */
    IQuery<T, Trans> setFirstResult(Integer firstResult);

    /**
     * 结束行的序号 (不含), null 保留原值.
     */
    IQuery<T, Trans> setMaxResults(Integer maxResults);

    IQuery<T, Trans> setFetchSize(Integer fetchSize);

    List<T> list() throws DataAccessException;

    /**
     * 逐行读取结果; 用完须关闭.
     */
    IScroll<T> scroll() throws DataAccessException;
}
