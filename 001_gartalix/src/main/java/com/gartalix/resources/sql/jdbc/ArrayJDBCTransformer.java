/*
 * Maps the current JDBC row to an Object[]. One shared, stateless mapping reads each column
 * through readColumn, using the Type that typeMap holds for the column's label, and getMapping
 * hands that mapping to the base transformer.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.ResultSetMapping;
import com.gartalix.type.Type;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Map;

/**
 * Each row becomes an array of its values, in column order.
 */
public class ArrayJDBCTransformer extends AbstractsJDBCTransformer<Object[]> implements IJDBCTransformer<Object[]> {

  private static final ResultSetMapping<Object[], ResultSet> MAPPING = new ResultSetMapping<Object[], ResultSet>() {
    @Override
    public Object[] mapping(ResultSet rs, Map<String, Type> typeMap, ISQLDialect dialect) {
      try {
        ResultSetMetaData rsmd = rs.getMetaData();
        Object[] row = new Object[rsmd.getColumnCount()];
        // JDBC columns are 1-based and array slots 0-based, so column 3 lands in row[2]. A label
        // missing from typeMap passes a null Type to readColumn.
        for (int i = 1; i <= row.length; i++) {
          row[i - 1] = readColumn(rs, typeMap.get(rsmd.getColumnLabel(i)), i, dialect);
        }
        return row;
      } catch (Exception e) {
        // Checked JDBC errors and any exception from readColumn come out unchecked, as a
        // DataAccessException.
        throw new DataAccessException(e);
      }
    }
  };

  @Override
  protected ResultSetMapping<Object[], ResultSet> getMapping() {
    return MAPPING;
  }
}
