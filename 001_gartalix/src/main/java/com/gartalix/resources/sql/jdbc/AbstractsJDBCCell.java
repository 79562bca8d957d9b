/*
 * Base for JDBC work on one SQL string against a DbDataSource. The constructor binds the dialect,
 * the data source and the dialect's input writer. execute runs a callback on a prepared statement
 * and then releases the statement and connection. executeScroll binds the arguments, runs the
 * query and hands the still-open connection and statement to the transformer's scroll, which
 * releases them when it is closed. Connections come from a source bound to the current thread when
 * one exists, otherwise from the pool, and connections from a thread-bound source are left open on
 * release.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datasource.db.JDBCPoolManager;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.type.Type;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractsJDBCCell<T> {
  protected ISQLDialect dialect;
  protected  IJDBCTransformer<T> transformer;
  protected String sql;
  /**
   * Keyed by column label or database type name; handed to the transformer, where it overrides the
   * dialect's type lookup.
   */
  protected Map<String,Type> returnTypeMap = new HashMap<>();
  protected List<Type> inputTypes = new ArrayList<>();
  protected DbDataSource dbDataSource;
  /**
   * Read only by handleWarnings.
   */
  protected  boolean ignoreWarnings = false;
  protected static final Logger logger = LoggerFactory.getLogger(AbstractsJDBCCell.class);
  protected IResourcesDataInput<PreparedStatement, Integer> dataInput;

  /**
   * Any data source other than DbDataSource is rejected, because connections are obtained through
   * DbDataSource.
   */
  public AbstractsJDBCCell(IDataSource dataSource, ISQLDialect dialect, String sql){
    this.dialect = dialect;
    if(!(dataSource instanceof DbDataSource)){
      throw new RuntimeException("数据源不能支持JDBC操作,type:"+dataSource.getDataSourceType());
    }
    this.dbDataSource = (DbDataSource)dataSource;
    this.dataInput = dialect.getResourcesDataDataInput();
    this.sql = sql;
  }



  /**
   * A null array leaves the current list in place; otherwise the values are copied into a new
   * modifiable list, so later changes to the array do not reach it.
   */
  public void setInputTypes(Type[] inputTypes) {
    if(inputTypes!=null){
      this.inputTypes = new ArrayList(Arrays.asList(inputTypes));
    }
  }

  /**
   * An SQLException is caught, the statement and connection are released, and the locals are
   * nulled so the finally block's second release sees null and does nothing. The error is then
   * rethrown with the SQL as message and the original as cause. Other exceptions go straight to
   * the finally block, which releases the resources.
   */
  protected <RETURN> RETURN execute(PreparedStatementCreator psc, PreparedStatementCallback<RETURN> action) throws SQLException {
    assert psc != null;
    assert action!= null;
    if (logger.isTraceEnabled()) {
      logger.trace("Executing prepared SQL statement" + (this.sql != null ? " [" + this.sql + "]" : ""));
    }
    Connection con;
    try{
      con = getConnection(this.dbDataSource);//获得链接
    }catch (CannotGetJdbcConnectionException e){
      throw new SQLException(e);
    }
    PreparedStatement ps = null;
     try{
       ps = psc.createPreparedStatement(con);
       RETURN result = action.doInPreparedStatement(ps);
       handleWarnings(ps);
       return result;
     }catch (SQLException ex){
       psc = null;
       closeStatement(ps);
       ps = null;
       releaseConnection(con, this.dbDataSource);
       con = null;
       throw new SQLException(this.sql, ex);
     }finally {
       closeStatement(ps);
       releaseConnection(con, this.dbDataSource);
     }
  }




  /**
   * Values and types pair by position, and JDBC indexes start at 1: args {5,"a"} with types
   * {INTEGER,STRING} bind 5 at index 1 and "a" at index 2. Each value is converted by its Type
   * before binding. A failure stops binding, and parameters already set stay set.
   */
  protected void setValues(PreparedStatement ps,Object[] args,Type[] types) throws PreparedStatementSetValueException{
    if(types==null||types.length!=args.length){
      throw new PreparedStatementSetValueException(new IllegalArgumentException("参数值的个数必须和类型的个数一致"));
    }
    int index = 1;
    for (int i=0;i<args.length;i++){
      Type t = types[i];
      try{
        Object valueInput = t.toType(args[i]);
        dialect.getResourcesDataDataInput().input(ps,t,valueInput,index++);
      }catch (Exception e){
        throw new PreparedStatementSetValueException(e);
      }
    }
  }

  /**
   * SQLException and IllegalStateException from getConnection both become
   * CannotGetJdbcConnectionException.
   */
  private static Connection getConnection(DbDataSource dbDataSource) throws CannotGetJdbcConnectionException{
    // a data source bound to the current thread takes precedence over the pool
    DataSource dataSource = Transactions.getThreadDataSource(dbDataSource);
    if(dataSource==null){
      dataSource = JDBCPoolManager.getInstance().getPool(dbDataSource);
    }
    try {
      return dataSource.getConnection();
    } catch (SQLException ex) {
      throw new CannotGetJdbcConnectionException("Failed to obtain JDBC Connection", ex);
    }
    catch (IllegalStateException ex) {
      throw new CannotGetJdbcConnectionException("Failed to obtain JDBC Connection: " + ex.getMessage());
    }
  }

  /**
   * Errors on close are logged at trace and swallowed, so cleanup never throws, and a null
   * statement is ignored.
   */
  public static void closeStatement(Statement stmt) {
    if (stmt != null) {
      try {
        stmt.close();
      } catch (SQLException ex) {
        logger.trace("Could not close JDBC Statement", ex);
      } catch (Throwable ex) {
        logger.trace("Unexpected exception on closing JDBC Statement", ex);
      }
    }
  }

  /**
   * The connection is closed only when no data source is bound to the current thread for this
   * DbDataSource; a thread-bound connection stays open for its transaction. Errors on close are
   * logged at debug and swallowed.
   */
  public static void releaseConnection(Connection con, DbDataSource dbDataSource) {
    if(con==null){
      return ;
    }
    try {
      DataSource dataSource = Transactions.getThreadDataSource(dbDataSource);
      if(dataSource==null){
        con.close();
      }
    } catch (SQLException ex) {
      logger.debug("Could not close JDBC Connection", ex);
    } catch (Throwable ex) {
      logger.debug("Unexpected exception on closing JDBC Connection", ex);
    }
  }


  /**
   * There is no finally block: on success the connection and statement stay open inside
   * JDBCScrollStatement until the caller closes the returned IScroll. transformer must already be
   * set. On failure both are released here, and a binding failure is rethrown as an SQLException
   * carrying the SQL.
   */
  protected IScroll<T> executeScroll(PreparedStatementCreator psc,Object[] args,Type[] types)throws SQLException{
    assert psc!=null;
    Connection con;
    try{
      con = getConnection(this.dbDataSource);//获得链接
    }catch (CannotGetJdbcConnectionException e){
      throw new SQLException(e);
    }
    PreparedStatement ps = null;
    if (logger.isTraceEnabled()) {
      logger.trace("Executing prepared SQL statement" + (this.sql != null ? " [" + this.sql + "]" : ""));
    }
    try{
      ps = psc.createPreparedStatement(con);
      ResultSet rs = null;
      setValues(ps,args,types);
      rs = ps.executeQuery();
      IScroll<T> scroll = this.transformer.extractDataScroll(this.dialect,rs,this.returnTypeMap,new JDBCScrollStatement(this.dbDataSource,con,ps));
      handleWarnings(ps);
      return scroll;
    }catch(SQLException|PreparedStatementSetValueException ex){
      psc = null;
      closeStatement(ps);
      ps = null;
      releaseConnection(con, this.dbDataSource);
      con = null;
      if(ex instanceof SQLException){
        throw (SQLException)ex;
      }else{
        throw new SQLException(this.sql, ex);
      }
    }
  }
  /**
   * Warnings are read only when ignoreWarnings is set and debug logging is on; otherwise this
   * method does nothing.
   */
  protected void handleWarnings(Statement stmt) throws SQLException {
    if (this.ignoreWarnings) {
      if (logger.isDebugEnabled()) {
        SQLWarning warningToLog = stmt.getWarnings();
        while (warningToLog != null) {
          logger.debug("SQLWarning ignored: SQL state '" + warningToLog.getSQLState() + "', error code '" +
              warningToLog.getErrorCode() + "', message [" + warningToLog.getMessage() + "]");
          warningToLog = warningToLog.getNextWarning();
        }
      }
    }
  }
}
