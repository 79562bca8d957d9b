/*
 * Implements the SQL data-access interface by building a new SQLQuery or SQLUpdate for each call.
 * Each one is bound to the data source and to the dialect picked once, in the constructor, from
 * the data source's type. Reads go through createSQLQuery, which sets the transformer, return
 * types, parameters and paging before list() or scroll() runs. When no types are given, the
 * dialect guesses them from the argument objects. Counts wrap the caller's SQL in a derived table.
 * Writes go through createSQLUpdate: single statements may guess types, while batches need
 * explicit types and feed their rows through an UpdateDataScroll.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.Scroll;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.dialect.db.SQLDialect;
import com.gartalix.resources.sql.SQLGenericDao;
import com.gartalix.resources.type.Type;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SQLGenericDaoImpl implements SQLGenericDao {

  protected DbDataSource dbDataSource;
  protected SQLDialect dialect;

  public SQLGenericDaoImpl(DbDataSource dbDataSource) {
    this.dbDataSource = dbDataSource;
    this.dialect = SQLDialect.getSQLDialect(dbDataSource.getDataSourceType());
  }

  /**
   * Each call returns a new instance, because SQLQuery rewrites its own SQL and appends to its
   * parameter list when it runs.
   */
  private <T> SQLQuery<T> SQLQuery(String sql) {
    return new SQLQuery<>(this.dbDataSource, this.dialect, sql);
  }

  private SQLUpdate SQLUpdate(String sql) {
    return new SQLUpdate(this.dbDataSource, this.dialect, sql);
  }

  /**
   * Input types and parameters are set only when args is non-null. A null firstResult or
   * maxResults keeps the query's -1 default, which adds no limit. When types is null, guessType
   * supplies one type per argument in the same order.
   */
  private <T> SQLQuery<T> createSQLQuery(String sql, Object[] args, Type[] types, Integer firstResult, Integer maxResults, Map<String, Type> returnType, SQLTransformer<T> transformer) throws DataAccessException {
    SQLQuery<T> query = SQLQuery(sql);
    query.setResultTransformer(transformer);
    query.addScalar(returnType);
    if (args != null) {
      Type[] inTypes;
      if (types == null) {
        inTypes = guessType(args);
      } else {
        inTypes = types;
      }

      query.setInputTypes(inTypes);
      query.setParameters(args);
    }
    query.setFirstResult(firstResult).setMaxResults(maxResults);
    return query;
  }

  /**
   * Asks the dialect for a Type for each argument object, so types[i] always belongs to args[i].
   * An empty array gives an empty type array.
   */
  private Type[] guessType(Object[] args) {
    Type[] types = new Type[args.length];
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      Type type = this.dialect.getTypeByObject(arg);
      types[i] = type;
    }
    return types;
  }

  /**
   * A null batchSize keeps SQLUpdate's default of 40 rows per batch.
   */
  private SQLUpdate createSQLUpdate(String sql, Type[] types, Integer batchSize) {
    SQLUpdate update = SQLUpdate(sql);
    update.setInputTypes(types);
    if (batchSize != null) {
      update.setBatchSize(batchSize);
    }
    return update;
  }


  @Override
  public <T> List<T> queryBySql(String sql, Object[] args, Type[] types, Map<String, Type> returnTypes, Integer firstResult, Integer maxResults, Integer fetchSize,
                                SQLTransformer<T> transformer) throws DataAccessException {
    SQLQuery<T> query = createSQLQuery(sql, args, types, firstResult, maxResults, returnTypes, transformer);
    // A null fetch size falls back to the query's default of 50 when list() runs.
    query.setFetchSize(fetchSize);
    return query.list();
  }

  @Override
  public <T> Scroll<T> scrollBySql(String sql, Object[] args, Type[] types, Map<String, Type> returnTypes, Integer firstResult, Integer maxResults, Integer fetchSize,
                                   SQLTransformer<T> transformer) {
    SQLQuery<T> query = createSQLQuery(sql, args, types, firstResult, maxResults, returnTypes, transformer);
    query.setFetchSize(fetchSize);
    return query.scroll();
  }

  @Override
  public Long getCountBySql(String querySql, Object[] args, Type[] types) {
    // The cut happens at the last " ORDER BY " match (case-insensitive, spaces required), because
    // ordering has no effect on a count. For example, "select * from t ORDER BY id" becomes
    // "select count(*) as count from (select * from t) tmp_count_t". It stays when a ')', '?' or a
    // limit/offset/fetch clause follows it (a subquery's or window's ordering, or a clause that
    // changes the rows), as the derived table takes an ORDER BY.
    int orderByIndex = querySql.toUpperCase().lastIndexOf(" ORDER BY ");
    if (orderByIndex != -1 && !querySql.substring(orderByIndex).matches("(?is).*(\\)|\\?|\\b(limit|offset|fetch)\\b).*")) {
      querySql = querySql.substring(0, orderByIndex);
    }
    String sql = "select count(*) as count from (" + querySql + ") tmp_count_t";
    // Passing -1 for both paging values keeps createLimit from adding a limit. An empty result
    // gives null rather than zero.
    SQLQuery<Object> query = createSQLQuery(sql, args, types, -1, -1, null, SQLTransformer.ONEFILED);
    List<Object> counts = query.list();
    if (counts.isEmpty()) {
      return null;
    }
    return (Long) counts.get(0);
  }

  @Override
  public Object[] excuteProcedure(String procedureName, ProcedureParamCell... params) {
    return null;
  }

  @Override
  public void doBatchExecuteSql(String sql, List<Object[]> datas, Type[] types, Integer batchSize) throws DataAccessException {
    // Types are required here because, unlike doExecuteSql, this path never guesses types from row
    // data.
    if (types == null) {
      throw new DataAccessException("types参数不能为空");
    }
    // Adapts the list to a row stream. size() reports the full list size, which batchUpdate uses
    // to decide whether a final partial batch must still be sent.
    UpdateDataScroll scroll = new UpdateDataScroll() {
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

    this.doBatchExecuteSql(sql, types, scroll, batchSize);

  }

  /**
   * Subclasses can call this overload with their own UpdateDataScroll instead of a list.
   */
  protected void doBatchExecuteSql(String sql, Type[] types, UpdateDataScroll scroll, Integer batchSize) throws DataAccessException {
    SQLUpdate update = createSQLUpdate(sql, types, batchSize);
    update.batchUpdate(scroll);
  }

  @Override
  public void doExecuteSql(String sql, Object[] datas, Type[] types) throws DataAccessException {
    Type[] typeArr = null;
    if (datas != null) {
      if (types == null) {
        typeArr = this.guessType(datas);
      } else {
        // The length check runs only for explicit types, since guessed types always match datas in
        // length. A null datas runs the statement with no types and no bound values.
        if (datas.length != types.length) {
          throw new DataAccessException("参数datas的长度必须和types的长度一致");
        }
        typeArr = types;
      }
    }
    SQLUpdate update = this.createSQLUpdate(sql, typeArr, null);
    update.update(datas);
  }
}
