/*
 * Runs one non-query statement, either once with a single argument array or as a JDBC batch fed by
 * an UpdateDataScroll. Both paths prepare the statement through prepareUpdateStatement and bind
 * arguments with the inherited input types. On failure they roll back when auto-commit is off,
 * then rethrow. Batches are sent every batchSize rows, plus once more for a trailing partial
 * batch.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.exception.UException;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.dialect.db.SQLDialect;
import com.gartalix.resources.sql.Update;
import com.gartalix.resources.type.Type;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class SQLUpdate extends AbstractsSQLCell<Void> implements Update {


  /**
   * Rows per executeBatch call. It is used as a modulus, so it must be positive.
   */
  protected int batchSize = 40;


  public SQLUpdate(DbDataSource dbDataSource, SQLDialect dialect, String sql) {
    super(dbDataSource, dialect, sql);
  }

  protected void printSQL(Object[] args, Integer batchSize) {
    if (batchSize == null) {
      logger.debug(sql);
      logger.debug("use parameters:" + StringUtils.join(args, ","));
    } else {
      logger.debug(sql);
      logger.debug("use parameters size " + batchSize);
    }
  }

  public void update(Object[] args) throws DataAccessException {
    try {
      this.execute(
              (con) -> {
                return this.prepareUpdateStatement(con);
              },
              (ps) -> {
                try {
                  // A null args executes the statement with no bound values.
                  if (args != null) {
                    setValues(ps, args, inputTypes.toArray(new Type[inputTypes.size()]));
                  }
                  ps.execute();
                  return 1;
                } catch (Exception e) {
                  // Rollback happens only when auto-commit is off. The cause is then rethrown as
                  // RuntimeException rather than SQLException, unlike in batchUpdate.
                  Boolean isAutoCommit = ps.getConnection().getAutoCommit();
                  if (!isAutoCommit) {
                    ps.getConnection().rollback();
                  }
                  e.printStackTrace();
                  throw new RuntimeException(e);
                }
              }
      );
    } catch (SQLException e) {
      throw new DataAccessException(e);
    }
  }

  @Override
  public void batchUpdate(UpdateDataScroll scroll) throws DataAccessException {
    try {
      this.execute(
              (con) -> {
                return this.prepareUpdateStatement(con);
              },
              (ps) -> {
                try {
                  int index = 0;
                  while (scroll.hasNext()) {
                    Object[] args = scroll.next();
                    setValues(ps, args, inputTypes.toArray(new Type[inputTypes.size()]));
                    ps.addBatch();
                    // With batchSize 40 and 95 rows, batches are sent after rows 40 and 80, and
                    // the check below sends the last 15. With 80 rows the remainder is 0, so no
                    // extra call is made.
                    if ((index + 1) % batchSize == 0) {
                      ps.executeBatch();
                    }
                    index++;
                  }
                  // This tail check relies on scroll.size() equalling the number of rows the loop
                  // iterated.
                  if (scroll.size() % this.batchSize != 0) {
                    ps.executeBatch();
                  }
                  return 1;
                } catch (Exception e) {
                  Boolean isAutoCommit = ps.getConnection().getAutoCommit();
                  if (!isAutoCommit) {
                    ps.getConnection().rollback();
                  }
                  UException.printStackTrace(e);
                  throw new SQLException(e);
                }
              }
      );
    } catch (SQLException e) {
      throw new DataAccessException(e);
    }
  }

  @Override
  public Update setBatchSize(int batchSize) {
    this.batchSize = batchSize;
    return this;
  }

  protected final PreparedStatement prepareUpdateStatement(Connection connection) throws SQLException {
    PreparedStatement preparedStatement = connection.prepareStatement(this.sql);
    if (connection.getTransactionIsolation() == Connection.TRANSACTION_NONE) {
      //不支持事务时开启自动提交
      connection.setAutoCommit(true);
    }
    return preparedStatement;
  }
}
