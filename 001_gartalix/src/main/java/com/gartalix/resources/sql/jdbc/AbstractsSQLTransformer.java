/*
 * Turns a JDBC ResultSet into objects of T by first completing a column-name-to-Type map from the
 * result metadata and then passing each row to the subclass's ResultSetMapping. extractData reads
 * every row into a list at once. extractDataScroll instead returns a lazy Scroll that keeps the
 * ResultSet, statement and connection, and releases them when it is closed.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.exception.UException;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.Scroll;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.dialect.db.SQLDialect;
import com.gartalix.resources.type.Type;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过 JDBC ResultSet 将其转换为 DataScroll
 * 
 *
 * @param <T>
 */
public abstract class AbstractsSQLTransformer<T> {

	/**
	 * Columns are keyed by their label. Entries already in the map are kept, and only missing ones
	 * are looked up through the dialect. For example, {geom: G} with columns id and geom becomes
	 * {geom: G, id: dialect type}. A non-null map is changed in place.
	 */
	protected Map<String, Type> createTypeMap(ResultSet rs, Map<String, Type> typeMap, SQLDialect dialect)
			throws SQLException {

		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();

		if (typeMap == null) {
			typeMap = new HashMap<String, Type>();
		}
		Type t;
		for (int i = 1; i <= columnCount; i++) {
			String typeName = rsmd.getColumnTypeName(i);
			String name = rsmd.getColumnLabel(i);

			if (typeMap.get(name) == null) {
				/**
				 * 传入的 typeMap 中已有的类型 (如特殊的几何类型) 保留,
				 * 这里只补充缺失的列类型
				 */
				t = dialect.getTypeByName(typeName);
				typeMap.put(name, t);
			}
		}
		return typeMap;
	}

	/**
	 * 获取数据映射器 主要用于 select 语句进行 resultSet 将数据 重新映射进内部表示 DataRow 中
	 * 
	 * @return
	 */
	protected abstract ResultSetMapping<T> getMapping();

	/**
	 * All remaining rows are read; the ResultSet itself is not closed here.
	 */
	public List<T> extractData(SQLDialect dialect, ResultSet rs, Map<String, Type> typeMap) throws SQLException {
		List<T> rows = new ArrayList<T>();
		ResultSetMapping<T> mapping = getMapping();
		typeMap = createTypeMap(rs, typeMap, dialect);

		while (rs.next()) {
			T t = mapping.mapping(rs, typeMap, dialect);
			rows.add(t);
		}
		return rows;
	}

	public Scroll<T> extractDataScroll(final SQLDialect dialect, final ResultSet rs,
			Map<String, Type> typeMap, final PreparedStatementCreator psc, final DbDataSource dbDataSource,
			final Connection con, final PreparedStatement ps) throws SQLException {
		final ResultSetMapping<T> mapping = getMapping();
		typeMap = createTypeMap(rs, typeMap, dialect);
		final Map<String, Type> filledTypeMap = typeMap;
		// Each hasNext call moves the cursor forward one row, so callers must call hasNext exactly
		// once before each next.
		return new Scroll<T>() {

			/**
			 * 直接使用 rs.next()
			 */
			@Override
			public boolean hasNext() {
				try {
					return rs.next();
				} catch (SQLException e) {
					UException.printStackTrace(e);
					// hasNext cannot throw a checked exception, so the SQLException is wrapped in
					// the unchecked DataAccessException.
					throw new DataAccessException(e);
				}

			}

			@Override
			public T next() {
				return mapping.mapping(rs, filledTypeMap, dialect);
			}

			@Override
			public void close() throws IOException {
				// Uses the same release rules as AbstractsSQLCell, so a connection belonging to a
				// thread-bound DataSource stays open.
				AbstractsSQLCell.closeStatement(ps);
				AbstractsSQLCell.releaseConnection(con, dbDataSource);
			}

		};
	}

}
