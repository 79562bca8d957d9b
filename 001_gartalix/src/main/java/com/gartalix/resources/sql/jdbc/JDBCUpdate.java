/*
 * Runs data-changing statements prepared to return generated keys, and collects the first column
 * of each key row. update binds one argument array and executes once. batchUpdate adds rows from a
 * scroll to a JDBC batch, executing every batchSize rows and once more for any remainder. On
 * failure, both roll back when auto-commit is off and rethrow. insert and batchInsert forward to
 * them.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.exception.UException;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.IBatchDataScroll;
import com.gartalix.resources.sql.IDML;
import com.gartalix.type.Type;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JDBCUpdate extends AbstractsJDBCCell<Void> implements IDML
{

    /**
     * Used as a modulo divisor in batchUpdate, so it must be positive. createSQLUpdate replaces it
     * when a batch size is given.
     */
    protected int batchSize = 40;

    public JDBCUpdate(IDataSource dataSource, ISQLDialect dialect, String sql) {
        super(dataSource, dialect, sql);
    }


    protected void printSQL(final Object[] args, Integer batchSize){
        if(batchSize == null){
            logger.debug(sql);
            logger.debug("use parameters:"+StringUtils.join(args,","));
        }else{
            logger.debug(sql);
            logger.debug("use parameters size "+batchSize);
        }
    }

    @Override
    public <PK> List<PK> update(final Object[] args)throws DataAccessException {
        try {
            return execute(new PreparedStatementCreator() {

                @Override
                public PreparedStatement createPreparedStatement(Connection con)
                        throws SQLException {
                    return prepareUpdateStatement(con);
                }

            }, new PreparedStatementCallback<List<PK>>() {

                @Override
                public List<PK> doInPreparedStatement(PreparedStatement ps)
                        throws SQLException {
                    ResultSet rs = null;
                    try {
                        List<PK> returnIds = new ArrayList<PK>();
                        // Null args binds nothing, as for statements without placeholders.
                        if(args != null ){
                            setValues(ps, args, inputTypes.toArray(new Type[inputTypes.size()]));
                        }
                        ps.execute(); 
                        // Keys exist only because the statement was prepared with
                        // RETURN_GENERATED_KEYS; each key row adds its first column.
                        rs = ps.getGeneratedKeys();
                        while(rs.next()){
                            returnIds.add((PK) rs.getObject(1));
                        }
                        return returnIds;
                    } catch (Exception e) {
                        // Rollback runs only when the connection is not in auto-commit mode.
                        Boolean isAutoCommit = ps.getConnection().getAutoCommit();
                        if (!isAutoCommit) {
                            ps.getConnection().rollback();
                        }
                        e.printStackTrace();
                        // Wrapped as RuntimeException, so it passes the SQLException catch below
                        // and reaches the caller unwrapped, unlike in batchUpdate.
                        throw new RuntimeException(e);
                    }
                }

            });
        }catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public <PK> List<PK> batchUpdate(final IBatchDataScroll scroll) throws DataAccessException {
        try {
            return execute(new PreparedStatementCreator() {
                @Override
                public PreparedStatement createPreparedStatement(Connection con)
                        throws SQLException {
                    return prepareUpdateStatement(con);
                }
            }, new PreparedStatementCallback<List<PK>>() {
                @Override
                public List<PK> doInPreparedStatement(PreparedStatement ps)
                        throws SQLException {
                    ResultSet rs = null;
                    try {
                        List<PK> returnIds = new ArrayList<PK>();
                        Object[] args = null;
                        int index = 0;
                        while(scroll.hasNext()){
                            args = scroll.next();
                            // Every row is bound with the same input types, by position.
                            setValues(ps, args, inputTypes.toArray(new Type[inputTypes.size()]));
                            ps.addBatch();
                            // Example with batchSize 40 and 95 rows: the batch executes after rows
                            // 40 and 80, and the last 15 run after the loop. With 80 rows, nothing
                            // is left over.
                            if((index+1)%batchSize==0){
                                ps.executeBatch();
                                // Keys are read after each executeBatch, so they accumulate in row
                                // order across batches.
                                rs = ps.getGeneratedKeys();
                                while(rs.next()){
                                    returnIds.add((PK) rs.getObject(1));
                                }
                            }
                            index++;
                        }
                        // Decided from the rows actually added, so a partial last batch always runs.
                        if(index%batchSize!=0){
                            //剩余未处理的
                            ps.executeBatch();
                            rs = ps.getGeneratedKeys();
                            while(rs.next()){
                                returnIds.add((PK) rs.getObject(1));
                            }
                        }
                        // A scroll with no rows never executes, and the result is an empty list.
                        return returnIds;
                    } catch (Exception e) {
                        Boolean isAutoCommit = ps.getConnection().getAutoCommit();
                        if (!isAutoCommit) {
                            ps.getConnection().rollback();
                        }
                        UException.printStackTrace(e);
                        throw new SQLException(e);
                    }
                }
            });
        }catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public IDML setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }



    protected final PreparedStatement prepareUpdateStatement(Connection connection) throws SQLException
    {
        // RETURN_GENERATED_KEYS is needed for getGeneratedKeys to work in update and batchUpdate.
        PreparedStatement preparedStatement = connection.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
        // A connection with no transaction support is switched to auto-commit.
        if ( connection.getTransactionIsolation() == Connection.TRANSACTION_NONE)
        {
            connection.setAutoCommit(true);
        }
        return preparedStatement;
    }

    @SuppressWarnings("unchecked")
    public <PK> PK insert(Object[] args) throws DataAccessException {
        List<PK> update = update(args);
        // Returns the first generated key; with no keys, get(0) throws IndexOutOfBoundsException.
        return update.get(0);
    }

    public <PK> List<PK> batchInsert(IBatchDataScroll scroll)
            throws DataAccessException {
        // Same as batchUpdate; the keys come back in batch order.
        return batchUpdate(scroll);
    }    



}
