/*
 * Defines how a ResultSet becomes T, either eagerly as a List or lazily as a Scroll. The lazy form
 * is also handed the statement creator, data source, connection and statement it reads from. MAP,
 * ARRAY and ONEFILED are shared instances; getCountBySql uses ONEFILED to read its count.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.Scroll;
import com.gartalix.resources.dialect.db.SQLDialect;
import com.gartalix.resources.sql.Transformer;
import com.gartalix.resources.type.Type;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface SQLTransformer<T> extends Transformer<T> {

  SQLTransformer<Map<String, ?>> MAP = new MapSQLTransformer();
  SQLTransformer<Object[]> ARRAY = new ArraySQLTransformer();
  OneFiledSQLTransformer ONEFILED = new OneFiledSQLTransformer();

  List<T> extractData(SQLDialect dialect, ResultSet rs, Map<String, Type> returnTypeMap) throws SQLException;

  Scroll<T> extractDataScroll(SQLDialect dialect, ResultSet rs, Map<String, Type> returnTypeMap, PreparedStatementCreator creator, DbDataSource dataSource, Connection connection, PreparedStatement statement) throws SQLException;
}
