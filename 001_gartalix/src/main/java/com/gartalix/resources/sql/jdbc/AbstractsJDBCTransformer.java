package com.gartalix.resources.sql.jdbc;

import com.gartalix.exception.UException;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;
import com.gartalix.resources.sql.ResultSetMapping;
import com.gartalix.type.Type;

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
   * The caller's map is keyed by database type name, not column label, and wins over the dialect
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
        Type type = typeMap.get(typeName);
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
   * All rows are read into memory. The result set is left open for the caller.
   */
  public List<T> extractData(ISQLDialect dialect,ResultSet rs,Map<String,Type> typeMap) throws DataAccessException{
    try{
      List<T> iList = new ArrayList<>();
      ResultSetMapping<T, ResultSet> mapping = this.getMapping();
      LinkedHashMap<String,Type> newTypeMap = createTypeMap(rs,typeMap,dialect);
      while (rs.next()) {
        T t = mapping.mapping(rs, newTypeMap,dialect);
        iList.add(t);
      }
      return iList;
    }catch (SQLException e){
      UException.printStackTrace(e);
      throw new DataAccessException(e);
    }
  }


  public IScroll<T> extractDataScroll(ISQLDialect dialect,ResultSet rs,Map<String,Type> typeMap,JDBCScrollStatement scrollStatement) throws DataAccessException{
    ResultSetMapping<T,ResultSet> mapping = this.getMapping();
    LinkedHashMap<String,Type> newTypeMap = createTypeMap(rs,typeMap,dialect);
    IScroll<T> scroll = new IScroll<T>() {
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
        T t = mapping.mapping(rs, newTypeMap,dialect);
        return t;
      }

      @Override
      public void close() throws SQLException {
        rs.close();
        AbstractsJDBCCell.closeStatement(scrollStatement.getPs());
        AbstractsJDBCCell.releaseConnection(scrollStatement.getCon(),scrollStatement.getDbDataSource());
      }
    };
    return scroll;
  }
}
