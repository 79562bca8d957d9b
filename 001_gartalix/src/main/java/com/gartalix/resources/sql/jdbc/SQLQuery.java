/*
 * Runs one parameterized SELECT against a data source and turns the rows into T through a
 * SQLTransformer, either as a full list or as a Scroll. Callers configure it with chained setters
 * and then call list() or scroll(). Both entry points first call createLimit, which rewrites the
 * SQL through the dialect and may append an offset parameter. They then bind the collected
 * parameters with their input types on a statement prepared with the fetch size. An SQLException
 * is rethrown as DataAccessException.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.exception.UException;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.Scroll;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.dialect.db.SQLDialect;
import com.gartalix.resources.sql.Query;
import com.gartalix.resources.type.Type;
import com.gartalix.resources.type.TypeInteger;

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

public class SQLQuery<T> extends AbstractsSQLCell<T> implements Query<T, SQLTransformer<T>> {

  Logger logger = LoggerFactory.getLogger(SQLQuery.class);

  /**
   * -1 marks a value as unset. Only a positive maxResults, or a positive firstResult, makes
   * createLimit add a limit.
   */
  protected int firstResult = -1;
  protected int maxResults = -1;
  protected static final Integer default_Fetch_Size = 50;

  /**
   * Positional values in binding order; createLimit may append the offset at the end.
   */
  protected List<Object> parameterList = new ArrayList<>();

  protected Integer fetchSize;

  public SQLQuery(DbDataSource dbDataSource, SQLDialect dialect, String sql) {
    super(dbDataSource, dialect, sql);
  }


  public SQLQuery<T> addScalar(Map<String, Type> returnTypeMap) {
    // Keeps the caller's map itself rather than a copy, so a later addScalar(key, type) writes
    // into that same map.
    this.returnTypeMap = returnTypeMap;
    return this;
  }

  @Override
  public SQLQuery<T> addScalar(String key, Type type) {
    this.returnTypeMap.put(key, type);
    return this;
  }

  @Override
  public SQLQuery<T> setParameter(int index, Object arg) {
    // List.add(index, ...) inserts the value and shifts later ones right rather than replacing. An
    // index above the current count throws IndexOutOfBoundsException.
    this.parameterList.add(index, arg);
    return this;
  }

  public SQLQuery<T> setParameters(Object[] args) {
    // Appends after any earlier parameters. A null array throws here, which is why createSQLQuery
    // calls this only for non-null args.
    this.parameterList.addAll(Arrays.asList(args));
    return this;
  }

  @Override
  public SQLQuery<T> setFirstResult(Integer firstResult) {
    // A null keeps the previous value, here or in setMaxResults.
    if (firstResult != null) {
      this.firstResult = firstResult;
    }
    return this;
  }

  @Override
  public SQLQuery<T> setMaxResults(Integer maxResults) {
    if (maxResults != null) {
      this.maxResults = maxResults;
    }
    return this;
  }

  protected void printSQL() {
    logger.debug(this.sql);
    logger.debug("use parameters:" + StringUtils.join(this.parameterList, ","));
  }

  @Override
  public List<T> list() throws DataAccessException {
    // createLimit rewrites sql and appends to parameterList in place. It must run before the
    // argument array is taken, and running the same instance again would rewrite the SQL again.
    this.createLimit();
    this.printSQL();
    // A null fetch size uses 50. A zero or negative size reaches prepareQueryStatement, which then
    // leaves the driver setting alone.
    final int fetchsize = this.fetchSize == null ? this.default_Fetch_Size : this.fetchSize;
    final Object[] args = this.parameterList.toArray(new Object[this.parameterList.size()]);
    try {
      return this.execute(
              (con) -> {
                return prepareQueryStatement(con, fetchsize);
              },
              (ps) -> {
                ResultSet rs = null;
                List<T> rows = null;
                try {
                  // Arguments are bound by position with their types, including any offset
                  // appended by createLimit.
                  setValues(ps, args, inputTypes.toArray(new Type[inputTypes.size()]));
                  rs = ps.executeQuery();
                  // Any exception here, checked or not, is logged and rewrapped as SQLException,
                  // so the outer handler turns it into DataAccessException. The result set is
                  // closed in finally either way.
                  rows = transformer.extractData(this.dialect, rs, returnTypeMap);
                } catch (Exception e) {
                  UException.printStackTrace(e);
                  throw new SQLException(e);
                } finally {
                  if (rs != null) {
                    rs.close();
                  }
                }
                return rows;
              }
      );
    } catch (SQLException e) {
      throw new DataAccessException(e);
    }


  }

  protected final PreparedStatement prepareQueryStatement(Connection connection, Integer fetchSize) throws SQLException {
    PreparedStatement preparedStatement = connection.prepareStatement(this.sql);
    // Only a positive size is passed to the dialect; null or non-positive sizes keep the driver
    // default.
    if (fetchSize != null) {
      if (fetchSize <= 0) {
        fetchSize = null;
      } else {
        this.dialect.setFetchSize(connection, preparedStatement, fetchSize);
      }
    }
    return preparedStatement;
  }


  protected void createLimit() {
    boolean useLimit = false;
    boolean hasOffset = false;
    // maxResults 10 with firstResult -1 gives a limit from row 0 with no offset. firstResult 20
    // with maxResults 10 gives a limit with an offset. An explicit firstResult of 0 also counts as
    // an offset. firstResult 20 with no maxResults gives an open limit (Integer.MAX_VALUE) with
    // the offset.
    if (this.maxResults > 0) {
      if (this.firstResult < 0) {
        this.firstResult = 0;
      } else {
        hasOffset = true;
      }
      useLimit = true;
    } else if (this.firstResult > 0) {
      hasOffset = true;
      this.maxResults = Integer.MAX_VALUE;
      useLimit = true;
    }
    if (useLimit) {
      // The dialect receives the parameter and type lists together with both paging values.
      // Afterwards only the offset is appended here, as an integer in the last position.
      this.sql = this.dialect.getLimitString(this.sql, hasOffset, this.parameterList, this.inputTypes, this.firstResult, this.maxResults);
      if (hasOffset) {
        this.parameterList.add(this.firstResult);
        this.inputTypes.add(TypeInteger.INSTANCE);
      }
    }
  }

  @Override
  public SQLQuery<T> setFetchSize(Integer fetchSize) {
    this.fetchSize = fetchSize;
    return this;
  }

  @Override
  public Scroll<T> scroll() throws DataAccessException {
    this.createLimit();
    this.printSQL();
    final int fetchsize = this.fetchSize == null ? this.default_Fetch_Size : this.fetchSize;
    final Object[] args = this.parameterList.toArray(new Object[this.parameterList.size()]);
    try {
      // The callback prepares the statement, while executeScroll gets the arguments and types as
      // arrays taken after createLimit ran.
      return this.executeScroll(
              (con) -> {
                return prepareQueryStatement(con, fetchsize);
              }, args, this.inputTypes.toArray(new Type[this.inputTypes.size()])
      );
    } catch (SQLException e) {
      throw new DataAccessException(e);
    }
  }

  @Override
  public SQLQuery<T> setResultTransformer(SQLTransformer<T> transformer) {
    this.transformer = transformer;
    return this;
  }


}
