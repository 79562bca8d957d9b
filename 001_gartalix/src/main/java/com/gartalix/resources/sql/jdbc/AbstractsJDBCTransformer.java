package com.gartalix.resources.sql.jdbc;

import com.gartalix.exception.UException;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.ResultSetMapping;
import com.gartalix.type.Type;
import com.gartalix.type.Types;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractsJDBCTransformer<T> {
  /**
   * The caller's map is keyed by column label or by database type name, and wins over the dialect
   * lookup. Column order is kept, and a repeated label keeps its first position but takes the last
   * type.
   */
  protected LinkedHashMap<String, Type> createTypeMap(ResultSet rs, Map<String,Type> typeMap,IDialect dialect) throws DataAccessException {
    try{
      ResultSetMetaData rsmd = rs.getMetaData();
      int columnCount = rsmd.getColumnCount();
      if(typeMap==null){
        typeMap = new HashMap<>();
      }
      LinkedHashMap<String,Type> newTypeMap = new LinkedHashMap<>();
      for (int i=1;i<=columnCount;i++){
        String typeName = rsmd.getColumnTypeName(i);
        String name = rsmd.getColumnLabel(i);
        // A type given for the column label comes first, then one given for the type name.
        Type type = typeMap.containsKey(name) ? typeMap.get(name) : typeMap.get(typeName);
        if(type==null){
          type = dialect.getTypeByName(typeName);
        }
        newTypeMap.put(name,type);
      }
      return newTypeMap;
    }catch (SQLException e){
      UException.printStackTrace(e);
      throw new DataAccessException(e);
    }

  }

  protected abstract ResultSetMapping<T, ResultSet> getMapping();

  /**
   * Reads column index (1-based) through the dialect's output for type, or as the driver's object
   * when the type is unknown (null or Types.UNKNOWN). SQL NULL gives null for every type.
   */
  protected static Object readColumn(ResultSet rs, Type type, int index, ISQLDialect dialect) throws Exception {
    if (type == null || type == Types.UNKNOWN) {
      return rs.getObject(index);
    }
    IResourcesDataOutput<ResultSet, Integer> output = dialect.getResourcesDataOutput();
    Object value = type.output(output, rs, index);
    return rs.wasNull() ? null : value;
  }

  /**
   * All rows are read into memory. The result set is left open for the caller.
   */
  public List<T> extractData(ISQLDialect dialect,ResultSet rs,Map<String,Type> typeMap) throws DataAccessException{
    try{
      List<T> rows = new ArrayList<>();
      ResultSetMapping<T, ResultSet> mapping = this.getMapping();
      LinkedHashMap<String,Type> newTypeMap = createTypeMap(rs,typeMap,dialect);
      while (rs.next()) {
        T t = mapping.mapping(rs, newTypeMap,dialect);
        rows.add(t);
      }
      return rows;
    }catch (SQLException e){
      UException.printStackTrace(e);
      throw new DataAccessException(e);
    }
  }


  public IScroll<T> extractDataScroll(ISQLDialect dialect,ResultSet rs,Map<String,Type> typeMap,JDBCScrollStatement scrollStatement) throws DataAccessException{
    ResultSetMapping<T,ResultSet> mapping = this.getMapping();
    LinkedHashMap<String,Type> newTypeMap = createTypeMap(rs,typeMap,dialect);
    return new IScroll<T>() {
      @Override
      public boolean hasNext() {
        try{
          return rs.next();
        }catch (SQLException e){
          UException.printStackTrace(e);
          throw new DataAccessException(e);
        }
      }

      @Override
      public T next() {
        return mapping.mapping(rs, newTypeMap,dialect);
      }

      @Override
      public void close() throws SQLException {
        rs.close();
        AbstractsJDBCCell.closeStatement(scrollStatement.getPs());
        AbstractsJDBCCell.releaseConnection(scrollStatement.getCon(),scrollStatement.getDbDataSource());
      }
    };
  }
}
