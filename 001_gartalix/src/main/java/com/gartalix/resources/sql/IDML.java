package com.gartalix.resources.sql;

import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.type.Type;

import java.util.List;

/**
 * 执行写语句 (insert / update / delete / DDL) 的对象. 值按 setInputTypes 给出的类型写入.
 */
public interface IDML {

    /**
     * 每个参数一个类型, 顺序与参数相同. null 保留原有的类型.
     */
    void setInputTypes(Type[] inputTypes);

    /**
     * 批量写入时每批的行数
     */
    IDML setBatchSize(int batchSize);

    /**
     * 执行一次, 返回生成的主键 (没有时为空列表).
     */
    <PK> List<PK> update(Object[] args) throws DataAccessException;

    /**
     * 按批执行 scroll 中的每一行, 返回各批生成的主键.
     */
    <PK> List<PK> batchUpdate(IBatchDataScroll scroll) throws DataAccessException;

    /**
     * 插入一行, 返回生成的主键.
     */
    <PK> PK insert(Object[] args) throws DataAccessException;

    <PK> List<PK> batchInsert(IBatchDataScroll scroll) throws DataAccessException;
}
