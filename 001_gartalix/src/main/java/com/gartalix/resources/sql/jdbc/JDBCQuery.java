/*
 * A SELECT builder: callers set the transformer, return types, parameters and paging, then call
 * list or scroll. Both of these first rewrite sql and append to the parameter lists in place
 * through createLimit, then log the statement. list runs it through the inherited execute with a
 * statement creator and a callback that binds the parameters by their input types and passes the
 * result set to the transformer. scroll passes the same creator, with the arguments and types, to
 * executeScroll. Every prepared statement gets the dialect's fetch size and the global query
 * timeout.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.commons.conf.GlobalTileSettings;
import com.gartalix.diagnose.Log4jUtil;
import com.gartalix.exception.UException;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IDAO;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.IQuery;
import com.gartalix.type.Type;
import com.gartalix.type.TypeInteger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCQuery<T> extends AbstractsJDBCCell<T> implements IQuery<T,IJDBCTransformer<T>>{
    Logger logger = LoggerFactory.getLogger(JDBCQuery.class);
    /**
     * Only ever true here; it gates the diagnostic logging of spatial queries in printSQL.
     */
    private boolean showGeoQuerySql = true;
    /**
     * -1 means unset; createLimit pages only on values above 0.
     */
    protected int firstResult = -1;
    protected int maxResults = -1;
    @SuppressWarnings("unchecked")
    protected List<Object> parameterList = new ArrayList<Object>();
    /**
     * Null means IDAO.DEFAULT_FETCH_SIZE at execution time.
     */
    protected Integer fetchSize;

    public JDBCQuery(IDataSource dataSource,ISQLDialect dialect,String sql) {
        super(dataSource,dialect,sql);
    }

    @Override
    public JDBCQuery<T> addScalar(Map<String,Type> returnTypeMap) {
        // Replaces the whole map; the single-entry addScalar then writes into whichever map is
        // current.
        this.returnTypeMap=returnTypeMap;
        return this;
    }
    
    @Override
    public JDBCQuery<T> addScalar(String key,Type type) {
        returnTypeMap.put(key, type);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public JDBCQuery<T> setParameter(int index, Object arg) {
        // List.add inserts and shifts later values right, and throws IndexOutOfBoundsException for
        // an index past the current size.
        parameterList.add(index, arg);
        return this;
    }

    @Override
    public JDBCQuery<T> setParameters(Object[] args) {
        // Appends after any values already set; a null array throws NullPointerException.
        parameterList.addAll(Arrays.asList(args));
        return this;
    }

    @Override
    public JDBCQuery<T> setFirstResult(Integer firstResult) {
        // Null keeps the previous value, so chained setup calls can pass through nullable
        // arguments.
        if(firstResult!=null){
            this.firstResult = firstResult;
        }
        return this;
    }

    @Override
    public JDBCQuery<T> setMaxResults(Integer maxResults) {
        if(maxResults!=null){
            this.maxResults = maxResults;
        }
        return this;
    }

    protected   void printSQL(){
        logger.debug(sql);
        // The info line is written only when diagnostics and SQL display are both on, there are at
        // most 3 parameters, and the sql contains ("shape".
        if(Log4jUtil.isDiagnoseEnable() && Log4jUtil.isShowSql() && showGeoQuerySql && parameterList.size()<=3&&null!=sql && sql.contains("(\"shape\"")){
            logger.info(Log4jUtil.MARKER_DIAG,"空间查询语句：{}, 参数：{}", sql, StringUtils.join(parameterList,","));
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<T> list() throws DataAccessException {
        // Paging runs first, so the logged sql and the bound arguments include the limit and
        // offset.
        this.createLimit();
        this.printSQL();
        final int fetchsize = fetchSize==null?IDAO.DEFAULT_FETCH_SIZE:fetchSize;
        // Taken after createLimit, so the appended offset value is included.
        final Object[] args = parameterList.toArray(new Object[parameterList.size()]);
        try {
            return execute(new PreparedStatementCreator() {

                @Override
                public PreparedStatement createPreparedStatement(Connection con)
                        throws SQLException {
                    return prepareQueryStatement(con,fetchsize);
                }

            }, new PreparedStatementCallback<List<T>>() {

                @Override
                public List<T> doInPreparedStatement(PreparedStatement ps)
                        throws SQLException {
                    ResultSet rs = null;
                    List<T> rows = null;
                    try {
                        // Each argument is bound with the input type at the same index.
                        setValues(ps, args, inputTypes.toArray(new Type[inputTypes.size()]));
                        rs = ps.executeQuery();
                        rows =   transformer.extractData(dialect, rs,returnTypeMap);
                    } catch (Exception e) {
                        UException.printStackTrace(e);
                        // Any failure becomes an SQLException, which the outer catch turns into
                        // DataAccessException.
                        throw new SQLException(e);  
                    } finally {
                        // The result set is closed even when extraction fails.
                        if (rs != null) {
                            rs.close();
                        }
                    } 
                    return rows;
                }

            });
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * A fetch size of 0 or less sets nothing. A positive one goes through the dialect, which also
     * receives the connection.
     */
    protected final PreparedStatement prepareQueryStatement(Connection connection,Integer fetchSize) throws SQLException {
        PreparedStatement preparedStatement = connection.prepareStatement(sql);
        if(fetchSize != null) {
        	if(fetchSize <= 0) {
        		// fetchSize 为0则什么也不用设置了
        		fetchSize = null;
        	}else {
        		dialect.setFetchSize(connection,preparedStatement, fetchSize);
        	}
        }
        // The global timeout is applied only when it is above 0; otherwise the driver's default
        // stays.
        int queryTimeout = GlobalTileSettings.DB_QUERY_TIMEOUT_SECONDS;
        if(queryTimeout > 0) {
        	preparedStatement.setQueryTimeout(queryTimeout);
        }
        return preparedStatement;
    }

    /**
     * Rewrites sql and appends to the parameter lists in place. Example: firstResult 20,
     * maxResults 10 gives a dialect limit with offset, and 20 is appended as an integer parameter.
     * With maxResults 10 and firstResult -1, firstResult becomes 0 and no offset parameter is
     * added. With firstResult 20 and no maxResults, the limit is open (Integer.MAX_VALUE) so that
     * the offset still applies.
     */
    protected void createLimit(){
        boolean useLimit = false;
        boolean hasOffset = false;
        if(maxResults>0){
            if(firstResult<0){
                firstResult = 0;
            }else{
                hasOffset = true;
            }
            useLimit=true;
        }else if(firstResult>0){
            hasOffset = true;
            maxResults = Integer.MAX_VALUE;
            useLimit = true;
        }
        if(useLimit){
            // The dialect receives both lists and may add its own values. The offset is appended
            // after this call, so it binds after anything the dialect adds.
            sql = dialect.getLimitString(sql, hasOffset, parameterList, inputTypes,firstResult, maxResults);
            if(hasOffset){
                parameterList.add(firstResult);
                inputTypes.add(TypeInteger.INSTANCE);
            }
        }
    }

    @Override
    public JDBCQuery<T> setFetchSize(Integer fetchSize) {
        // Null is allowed and means the default fetch size.
        this.fetchSize = fetchSize;
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public IScroll<T> scroll() throws DataAccessException {
        this.createLimit();
        this.printSQL();
        // Same default as list: null becomes IDAO.DEFAULT_FETCH_SIZE.
        final int fetchsize = fetchSize==null?IDAO.DEFAULT_FETCH_SIZE:fetchSize;
        final Object[] args = parameterList.toArray(new Object[parameterList.size()]);
        try {
            return executeScroll(new PreparedStatementCreator() {

                @Override
                public PreparedStatement createPreparedStatement(Connection con)
                        throws SQLException {
                    return prepareQueryStatement(con,fetchsize);
                }

            }, args, inputTypes.toArray(new Type[inputTypes.size()]));
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public JDBCQuery<T> setResultTransformer(IJDBCTransformer<T> transformer) {
        // Decides how each result set row becomes a T in list.
        this.transformer = transformer;
        return this;
    }

    
}
