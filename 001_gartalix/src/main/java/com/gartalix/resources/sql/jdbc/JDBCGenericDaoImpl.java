/*
 * Runs SQL reads and writes against one data source, using the SQL dialect picked from that
 * source's type when the object is built. Reads go through createSQLQuery, which sets the
 * transformer, return types, parameter types and paging on a query object, and then call list or
 * scroll on it. When no parameter types are given, they are guessed from the argument values by
 * the dialect. Writes go through createSQLUpdate and return the generated keys. Subclasses can
 * replace the query and update objects by overriding SQLQuery and SQLUpdate.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.IBatchDataScroll;
import com.gartalix.resources.sql.IDML;
import com.gartalix.resources.sql.IQuery;
import com.gartalix.type.Type;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JDBCGenericDaoImpl implements IJDBCGenericDao{

    protected IDataSource dataSource;

    protected ISQLDialect dialect ;

    @SuppressWarnings("unchecked")
    public JDBCGenericDaoImpl(IDataSource dataSource) {
        this.dataSource = dataSource;
        // The dialect registered for the data source's type must be an ISQLDialect, or this cast
        // throws ClassCastException.
        dialect = (ISQLDialect) IDialect.getByType(dataSource.getDataSourceType());
    }

    protected <T> IQuery<T, IJDBCTransformer<?>> createSQLQuery(String sql,
                                                                        Object[] args, Type[] types, Integer firstResult, Integer maxResults,
                                                                        Map<String, Type> returnType,IJDBCTransformer<T> transformer) throws DataAccessException {
        // Built through the overridable SQLQuery factory, so a subclass's query type gets the same
        // setup.
        IQuery<T, IJDBCTransformer<?>> query = SQLQuery(sql);
        query.setResultTransformer(transformer).addScalar(returnType);
        // With null args, no input types or parameters are bound at all.
        if (args != null) {
            Type[] inTypes;
            // Given types are used as they are, with no length check against args here; only
            // missing types are guessed.
            if (types == null) {
                inTypes = guessType(args);
            } else {
                inTypes = types;
            }
            query.setInputTypes(inTypes);
            query.setParameters(args);
        }
        // A null firstResult or maxResults leaves JDBCQuery's default of -1, which createLimit
        // treats as no paging.
        query.setFirstResult(firstResult).setMaxResults(maxResults);
        return query;
    }


    /**
     * Builds one type per argument at the same position, each chosen by the dialect from the
     * argument's runtime value.
     */
    private Type[] guessType(Object[] args) {
        Type[] types = new Type[args.length];
        for(int i=0;i<args.length;i++){
            types[i] = dialect.getTypeByObject(args[i]);
        }
        return types;
    }

    @SuppressWarnings("unchecked")
    private IDML createSQLUpdate(String sql, Type[] types, Integer batchSize){
        IDML update = SQLUpdate(sql);
        update.setInputTypes(types);
        if(batchSize != null){
            update.setBatchSize(batchSize);
        }
        return update;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> queryBySql(String sql, Object[] args, Type[] types, Map<String, Type> returnTypes,Integer firstResult, Integer maxResults,Integer fetchSize,
                                  IJDBCTransformer<T> transformer) throws DataAccessException {
        IQuery<T,IJDBCTransformer<?>> query = 
                createSQLQuery(sql, args,types, firstResult, maxResults, returnTypes,transformer) ;
        // Left unset when null, so JDBCQuery falls back to IDAO.DEFAULT_FETCH_SIZE.
        if(fetchSize != null){
            query.setFetchSize(fetchSize);
        }
        return query.list();
    }


    @SuppressWarnings("unchecked")
    @Override
    public <T> IScroll<T> scrollBySql(String sql, Object[] args, Type[] types, Map<String, Type> returnTypes, Integer firstResult, Integer maxResults,Integer fetchSize,
                                      IJDBCTransformer<T> transformer) {
        IQuery<T,IJDBCTransformer<?>>  query = createSQLQuery(sql, args,types, firstResult, maxResults, returnTypes,transformer) ;
        // Set even when null; JDBCQuery then uses IDAO.DEFAULT_FETCH_SIZE, the same as when it is
        // left unset.
        query.setFetchSize(fetchSize);
        return query.scroll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <PK> List<PK> doBatchExecuteSql(String sql, final List<Object[]> datas, Type[] types,Integer batchSize) throws DataAccessException {
        // Batch rows never have their types guessed, so the caller must give them.
        if (types == null) {
            throw new DataAccessException("types参数不能为空");
        }
        // Adapts the list to the scroll interface. The iterator is created once with the object,
        // so the rows can be walked only once, while size always reports the full list length.
        IBatchDataScroll scroll = new IBatchDataScroll() {
            Iterator<Object[]> iterator = datas.iterator();
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }
            @Override
            public Object[] next() {
                return iterator.next();
            }

            @Override
            public int size() {
                return datas.size();
            }
        };
        return  doBatchExecuteSql(sql, types, scroll, batchSize);
    }

    /**
     * Takes any row source, so rows can be streamed without first building a list.
     */
    protected <PK> List<PK> doBatchExecuteSql(String sql, Type[] types,IBatchDataScroll scroll,Integer batchSize) throws DataAccessException {
        IDML update = createSQLUpdate(sql, types, batchSize);
        return update.batchUpdate(scroll);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <PK> List<PK> doExecuteSql(String sql, Object[] datas, Type[] types)
            throws DataAccessException {
        Type[] typeArr = null;
        // Null datas leaves typeArr null, and the update binds nothing. With datas of 3 values and
        // types of 2, this throws before any SQL runs.
        if(datas != null){
            if(types == null){
                typeArr = guessType(datas);
            }else{
                if(datas.length != types.length){
                    throw new DataAccessException("参数datas的长度必须和types的长度一致");
                }else{
                    typeArr = types;
                }
            }
        }
        IDML update  = createSQLUpdate(sql, typeArr, null);
        return update.update(datas);
    }
    @Override
    public <PK> List<PK> doExecuteSql(String sql) throws DataAccessException {
        // Runs a statement with no parameters and returns its generated keys.
        return doExecuteSql(sql, null, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Long getCountBySql(String querySql, Object[] args, Type[] types) {
        // Everything from the last " ORDER BY " (case-insensitive, surrounding spaces required)
        // is dropped; e.g. "select * from t order by id" counts "select * from t". It stays when
        // a ')', '?' or a limit/offset/fetch clause follows it (a subquery's or window's ordering,
        // or a clause that changes the rows), as the derived table below takes an ORDER BY.
        int orderByIndex = querySql.toUpperCase().lastIndexOf(" ORDER BY ");
        if(orderByIndex!=-1 && !querySql.substring(orderByIndex).matches("(?is).*(\\)|\\?|\\b(limit|offset|fetch)\\b).*")){
            querySql=querySql.substring(0,orderByIndex);
        }
        // Wrapping does not reorder the inner query's placeholders, so args and types bind to them
        // unchanged.
        String sql = "select count(*) as count from ("+querySql+") tmp_count_t";
        // -1 for both paging values keeps the count query itself from being limited, and null
        // return types leave column typing to the transformer.
        IQuery<Object,IJDBCTransformer<?>> query = createSQLQuery(sql, args, types, -1, -1, null,IJDBCTransformer.ONEFILED);
        List<Object> list = query.list();
        // An empty result gives null, not 0.
        if(list.isEmpty()){
            return null;
        }
        // count(*) comes back as Long, BigDecimal or another Number depending on the database.
        return ((Number) list.get(0)).longValue();
    }   

    @Override
    public Object[] excuteProcedure(String procedureName,ProcedureParamCell ...params ) {    
        return null;
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected <T> IQuery<T, IJDBCTransformer<?>> SQLQuery(String sql){
        return new JDBCQuery(dataSource, dialect, sql);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected IDML SQLUpdate(String sql) {
        return new JDBCUpdate(dataSource, dialect, sql);
    }

    @Override
    public List<Map<String, Object>> queryBySql(String sql, Object[] args)
            throws DataAccessException {
        // Default query: argument types are guessed, there is no paging, the default fetch size is
        // used, and each row comes back as a column map.
        return queryBySql(sql, args, null, null, -1, -1, null, IJDBCTransformer.MAP);
    }

}
