/*
 * Builds and runs read queries for one OGR layer. createQuery turns a QueryFilter into an OgrQuery
 * that carries the OGR SQL, the return fields, the spatial command, the parameter types and
 * values, and the row range. Each read method then picks a transformer and calls list() or
 * scroll() on that query. query and scroll use the DAO's own transformer, while queryArray and
 * scrollArray use IOgrTransformer.ARRAY. Every write, and scrollId, throws NotSupport.
 */
package com.gartalix.resources.datatable.ogr;

import com.gartalix.exception.NotSupport;
import com.gartalix.exception.UException;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IDAO;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.ogr.OgrDialect;
import com.gartalix.resources.sql.ISQLQueryEngine;
import com.gartalix.resources.sql.SQLParameter;
import com.gartalix.resources.sql.SQLQueryEngine;

import java.util.List;

/**
 * Read-only DAO over one OgrTable: a QueryFilter becomes OGR SQL through SQLQueryEngine, its
 * spatial command OGR's spatial filter, and OgrQuery runs it. The filter's start and end give the
 * rows [start, end). Writes are not supported.
 */
public class AbstractOgrDAO<PK, T> implements IDAO<T, PK> {
    protected IDataSource dataSource;
    protected OgrDialect dialect;
    protected OgrTable ogrTable;
    protected IOgrTransformer<T> transformer;

    public AbstractOgrDAO(IDataSource dataSource, OgrTable ogrTable, IOgrTransformer<T> transformer) {
        this.dataSource = dataSource;
        // The cast requires the source's type to map to an OgrDialect; any other dialect fails
        // here with a ClassCastException, before any query is built.
        this.dialect = (OgrDialect) IDialect.getByType(dataSource.getDataSourceType());
        this.ogrTable = ogrTable;
        this.transformer = transformer;
    }

    /**
     * Scrolls too keep the aliases: OGR SQL names an unaliased result field "r_0.name".
     */
    protected <ST> OgrQuery<ST> createQuery(QueryFilter queryFilter, IOgrTransformer<ST> transformer) throws DataAccessException {
        ISQLQueryEngine engine;
        try {
            // The spatial command is kept out of the SQL text; toNativeSQL still hands it over
            // through getSpatialCommand so OgrQuery can apply it separately.
            engine = new SQLQueryEngine(ogrTable, queryFilter).exceptSpatialFilter();
        } catch (Exception e) {
            UException.printStackTrace(e);
            // RuntimeException(Throwable) uses cause.toString() as its own message, so the cause's
            // class and message stay visible to the caller.
            throw new RuntimeException(e);
        }
        SQLParameter parameter = engine.toNativeSQL();
        OgrQuery<ST> query = new OgrQuery<>(dataSource, dialect, parameter.getSql(), parameter.getReturnFieldArray(), ogrTable,
                parameter.getSpatialCommand());
        query.setResultTransformer(transformer);
        query.addScalar(parameter.getReturnTypeMap());
        query.setInputTypes(parameter.getTypes());
        query.setParameters(parameter.getValues());
        // The end goes in unchanged as the max-results bound and acts as an exclusive row index:
        // start 1 and end 3 over four matching rows return rows 1 and 2.
        query.setFirstResult(queryFilter.getStart()).setMaxResults(queryFilter.getEnd());
        return query;
    }

    @Override
    public List<T> query(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
        // list() collects the matching rows, each shaped by the DAO's own transformer.
        return createQuery(queryFilter, transformer).list();
    }

    @Override
    public List<Object[]> queryArray(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
        return createQuery(queryFilter, IOgrTransformer.ARRAY).list();
    }

    @Override
    public IScroll<T> scroll(QueryFilter queryFilter) throws DataAccessException {
        // Same as the two-argument form with no fetch size.
        return scroll(queryFilter, null);
    }

    @Override
    public IScroll<T> scroll(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
        return createQuery(queryFilter, transformer).scroll();
    }

    @Override
    public IScroll<Object[]> scrollArray(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
        // Rows come back as Object[] from IOgrTransformer.ARRAY, whatever transformer the DAO was
        // built with.
        return createQuery(queryFilter, IOgrTransformer.ARRAY).scroll();
    }

    @Override
    public IScroll<Object> scrollId(QueryFilter filter, Integer fetchSize) throws DataAccessException {
        throw new NotSupport();
    }

    /**
     * Each insert, update, save and remove below throws NotSupport, since the OGR layers here are
     * only read.
     */
    @Override
    public void insert(T t) throws DataAccessException {
        throw new NotSupport();
    }

    @Override
    public void insertMany(List<T> list) throws DataAccessException {
        throw new NotSupport();
    }

    @Override
    public void insertMany(List<T> list, Integer batchSize) throws DataAccessException {
        throw new NotSupport();
    }

    @Override
    public void insertMany(List<Object[]> list, String[] fields, Integer batchSize) throws DataAccessException {
        throw new NotSupport();
    }

    @Override
    public void update(T t) throws DataAccessException {
        throw new NotSupport();
    }

    @Override
    public void updateMany(T t, QueryFilter queryFilter) throws DataAccessException {
        throw new NotSupport();
    }

    @Override
    public void saveOrUpdate(T t) throws DataAccessException {
        throw new NotSupport();
    }

    @Override
    public void remove(PK pk) throws DataAccessException {
        throw new NotSupport();
    }

    @Override
    public void remove(QueryFilter queryFilter) throws DataAccessException {
        throw new NotSupport();
    }

    @Override
    public void removeAll() throws DataAccessException {
        throw new NotSupport();
    }
}
