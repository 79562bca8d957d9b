/*
 * Maps each row to the value of its first column only, read through readColumn with the Type that
 * typeMap holds for that column's label.
 */
package com.gartalix.resources.sql.jdbc;

import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.ResultSetMapping;
import com.gartalix.type.Type;

import java.sql.ResultSet;
import java.util.Map;

/**
 * Each row becomes the value of its first column, e.g. a count or an id.
 */
public class OneFiledJDBCTransformer extends AbstractsJDBCTransformer<Object> implements IJDBCTransformer<Object> {

  private static final ResultSetMapping<Object, ResultSet> MAPPING = new ResultSetMapping<Object, ResultSet>() {
    @Override
    public Object mapping(ResultSet rs, Map<String, Type> typeMap, ISQLDialect dialect) {
      try {
        // Any columns after the first are ignored, so SELECT count(*) yields just the count. A
        // result with no columns fails here and is wrapped below.
        return readColumn(rs, typeMap.get(rs.getMetaData().getColumnLabel(1)), 1, dialect);
      } catch (Exception e) {
        throw new DataAccessException(e);
      }
    }
  };

  @Override
  protected ResultSetMapping<Object, ResultSet> getMapping() {
    return MAPPING;
  }
}
