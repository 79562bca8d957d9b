/*
 * Maps the current JDBC row to a map from column label to value. One shared, stateless mapping
 * reads each column through readColumn, using the Type that typeMap holds for that label, and
 * getMapping hands the mapping to the base transformer.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.ResultSetMapping;
import com.gartalix.type.Type;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each row becomes a map from column label to value, in column order.
 */
public class MapJDBCTransformer extends AbstractsJDBCTransformer<Map<String, Object>> implements IJDBCTransformer<Map<String, Object>> {

  private static final ResultSetMapping<Map<String, Object>, ResultSet> MAPPING = new ResultSetMapping<Map<String, Object>, ResultSet>() {
    @Override
    public Map<String, Object> mapping(ResultSet rs, Map<String, Type> typeMap, ISQLDialect dialect) {
      try {
        ResultSetMetaData rsmd = rs.getMetaData();
        // A LinkedHashMap keeps the entries in column order. Two columns with the same label share
        // one key, so the later column's value replaces the earlier one; for example, two columns
        // labelled "id" give one entry holding the second value.
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
          String name = rsmd.getColumnLabel(i);
          row.put(name, readColumn(rs, typeMap.get(name), i, dialect));
        }
        return row;
      } catch (Exception e) {
        // Checked JDBC errors and any exception from readColumn are rethrown unchecked, as a
        // DataAccessException.
        throw new DataAccessException(e);
      }
    }
  };

  @Override
  protected ResultSetMapping<Map<String, Object>, ResultSet> getMapping() {
    return MAPPING;
  }
}
