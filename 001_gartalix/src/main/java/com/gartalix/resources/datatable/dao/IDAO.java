/*
 * Declares row access for one table: reading rows of type T as a list or a scroll, and inserting,
 * updating and removing them by single row, by key, or by QueryFilter, each declared to fail with
 * the unchecked DataAccessException.
 */
package com.gartalix.resources.datatable.dao;

import com.gartalix.resources.command.QueryFilter;

import java.util.List;

/**
 * 表数据访问接口
 *
 * @param <T>  行类型
 * @param <PK> 主键类型
 */
public interface IDAO<T, PK> {
    /**
     * 默认拉取数据大小
     */
    int DEFAULT_FETCH_SIZE = 1000;
    /**
     * 默认批量写入大小
     */
    int DEFALT_BATCH_SIZE = 1000;

    List<T> query(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException;

    List<Object[]> queryArray(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException;

    /**
     * A scroll keeps its resources open until closed, so callers should close it, e.g. with
     * try-with-resources, since IScroll is AutoCloseable.
     */
    IScroll<T> scroll(QueryFilter queryFilter) throws DataAccessException;

    IScroll<T> scroll(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException;

    IScroll<Object[]> scrollArray(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException;

    /**
     * Scrolls key values only, typed as Object, for rows matching the filter.
     */
    IScroll<Object> scrollId(QueryFilter filter, Integer fetchSize) throws DataAccessException;

    void insert(T t) throws DataAccessException;

    void insertMany(List<T> list) throws DataAccessException;

    void insertMany(List<T> list, Integer batchSize) throws DataAccessException;

    void insertMany(List<Object[]> list, String[] fields, Integer batchSize) throws DataAccessException;

    void update(T t) throws DataAccessException;

    void updateMany(T t, QueryFilter queryFilter) throws DataAccessException;

    void saveOrUpdate(T t) throws DataAccessException;

    void remove(PK pk) throws DataAccessException;

    void remove(QueryFilter queryFilter) throws DataAccessException;

    /**
     * Removes every row, with no filter.
     */
    void removeAll() throws DataAccessException;
}
