/*
 * Reads and writes the rows of one FGBDTable in a data source, with T as the row type built by the
 * given transformer. A read turns a QueryFilter into native SQL through SQLQueryEngine, keeping
 * the spatial filter out of the engine. It then hands the SQL, parameters, paging and spatial
 * command to createQuery, which configures an FGDBQuery for a list or a scroll. A write maps bean
 * properties or caller arrays onto the table's origin column names and types, and runs them
 * through an FGDBDML, one row at a time or batched.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.commons.reflect.Bean;
import com.gartalix.exception.UException;
import com.gartalix.resources.command.CommandImpl.SpatialCommand;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.IField;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IDAO;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.fgdb.FGDBDialect;
import com.gartalix.resources.sql.IBatchDataScroll;
import com.gartalix.resources.sql.IDML;
import com.gartalix.resources.sql.IQuery;
import com.gartalix.resources.sql.ISQLQueryEngine;
import com.gartalix.resources.sql.SQLParameter;
import com.gartalix.resources.sql.SQLQueryEngine;
import com.gartalix.type.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AbstractFGDBDAO<PK, T> implements IDAO<T, PK> {
  /**
   * Shared by every query and DML built here.
   */
  protected IDataSource dataSource;
  protected FGDBDialect dialect;
  protected FGBDTable fgdbTable;
  protected Class<?> clazz;
  protected IFGDBTransformer<T> transformer;

  public AbstractFGDBDAO(IDataSource dataSource, FGBDTable fgdbTable, IFGDBTransformer<T> transformer) {
    this.dataSource = dataSource;
    // The dialect is looked up from the data source's type and cast, so a type whose dialect is
    // not an FGDBDialect fails here with ClassCastException.
    this.dialect = (FGDBDialect) IDialect.getByType(dataSource.getDataSourceType());
    this.fgdbTable = fgdbTable;
    this.transformer = transformer;
  }


  public T get(PK pk) throws DataAccessException {
    return null;
  }

  public Long count(QueryFilter queryFilter) throws DataAccessException {
    return null;
  }

  public List<T> query(QueryFilter queryFilter) throws DataAccessException {
    return null;
  }

  @Override
  public List<T> query(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
    ISQLQueryEngine engine = null;
    try {
      // A failure while building the engine leaves as an unchecked RuntimeException rather than a
      // DataAccessException. The spatial filter is excepted from the engine, and the query
      // receives the spatial command from parameter separately.
      engine = new SQLQueryEngine(fgdbTable, queryFilter).exceptSpatialFilter();
    } catch (Exception e) {
      UException.printStackTrace(e);
      throw new RuntimeException(e);
    }
    SQLParameter parameter = engine.toNativeSQL();
    // The filter's start and end become the query's first and max results, and the DAO's own
    // transformer shapes each row as T.
    IQuery<T, IFGDBTransformer<?>> query = createQuery(parameter.getSql(), parameter.getReturnFieldArray(), parameter.getValues(),
        parameter.getTypes(),
        queryFilter.getStart(),
        queryFilter.getEnd(),
        parameter.getReturnTypeMap(),
        this.transformer,
        parameter.getSpatialCommand()

        );
    return query.list();
  }

  @Override
  public List<Object[]> queryArray(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
    ISQLQueryEngine engine = null;
    try {
      engine = new SQLQueryEngine(fgdbTable, queryFilter).exceptSpatialFilter();
    } catch (Exception e) {
      UException.printStackTrace(e);
      throw new RuntimeException(e);
    }
    SQLParameter parameter = engine.toNativeSQL();
    // Same path as query, but the ARRAY transformer returns each row as an Object[] whatever T is.
    IQuery<Object[], IFGDBTransformer<?>> query = createQuery(parameter.getSql(), parameter.getReturnFieldArray(), parameter.getValues(),
        parameter.getTypes(),
        queryFilter.getStart(),
        queryFilter.getEnd(),
        parameter.getReturnTypeMap(),
        IFGDBTransformer.ARRAY, parameter.getSpatialCommand()
        );
    return query.list();
  }

  /**
   * Shared by both scroll variants. The caller picks the row transformer, so map scrolls and array
   * scrolls are built the same way.
   */
  private <ST> IScroll<ST> _scroll(QueryFilter queryFilter, Integer fetchSize, IFGDBTransformer<ST> transformer) throws DataAccessException {
    ISQLQueryEngine engine = null;
    try {
      // Scrolls too keep the aliases (doNotUseAliasName dropped): without them GDAL's OGR SQL names
      // the result fields "r_0.name", which the transformer can't find.
      engine = new SQLQueryEngine(fgdbTable, queryFilter).exceptSpatialFilter();
    } catch (Exception e) {
      UException.printStackTrace(e);
      throw new RuntimeException(e);
    }
    SQLParameter parameter = engine.toNativeSQL();
    IQuery<ST, IFGDBTransformer<?>> query = createQuery(parameter.getSql(), parameter.getReturnFieldArray(), parameter.getValues(),
        parameter.getTypes(),
        queryFilter.getStart(),
        queryFilter.getEnd(),
        parameter.getReturnTypeMap(),
        transformer,
        parameter.getSpatialCommand()
    );
    return query.scroll();
  }

  @Override
  public IScroll<T> scroll(QueryFilter queryFilter) throws DataAccessException {
    // Passes no fetch size to the two-argument scroll, which uses the MAP transformer, so the rows
    // arrive as maps.
    return scroll(queryFilter,null);
  }

  @Override
  public IScroll<Object[]> scrollArray(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
    return _scroll(queryFilter,fetchSize,IFGDBTransformer.ARRAY);
  }

  @Override
  public IScroll<Object> scrollId(QueryFilter filter, Integer fetchSize) throws DataAccessException {
    return null;
  }

  /**
   * With insertNull, every table field is written in table order, nulls included. Without it, only
   * fields whose bean value is non-null become columns. Example: with fields a, b and c, where b
   * is null, false gives columns a and c with two arguments, and true gives three of each. Primary
   * key fields are included here, unlike in insertMany.
   */
  public void insert(T t, boolean insertNull) throws DataAccessException {
    int size = fgdbTable.fields().length;
    String[] fieldsInDB = new String[size];
    String[] fields = new String[size];
    Type[] types = new Type[size];
    for (int index = 0; index < size; index++) {
      // The three arrays stay index-aligned: the origin column name, bean property name and type
      // of the same field.
      IField field = fgdbTable.fields()[index];

      fieldsInDB[index] = field.getOriginFieldName();
      fields[index] = field.getFieldName();
      types[index] = field.getType();
    }

    Object[] args = null;
    if (insertNull) {
      args = new Object[size];
      for (int i = 0; i < fieldsInDB.length; i++) {
        String fieldName = fields[i];
        args[i] = Bean.getObjectValueByFieldName(t, fieldName);
      }
    } else {
      List<String> newFieldInDb = new ArrayList<>(size);
      List<Object> argsList = new ArrayList<>(size);
      List<Type> typeList = new ArrayList<>(size);
      for (int i = 0; i < fieldsInDB.length; i++) {
        String fieldInDB = fieldsInDB[i];
        String fieldName = fields[i];
        Object value = Bean.getObjectValueByFieldName(t, fieldName);
        if (value != null) {
          newFieldInDb.add(fieldInDB);
          argsList.add(value);
          // The type is looked up again by origin column name in getFieldsInTableMap, so that map
          // must hold every origin name, or this line throws NullPointerException.
          typeList.add(fgdbTable.getFieldsInTableMap().get(fieldInDB).getType());
        }
      }
      fieldsInDB = newFieldInDb.toArray(new String[newFieldInDb.size()]);
      args = argsList.toArray(new Object[argsList.size()]);
      types = typeList.toArray(new Type[typeList.size()]);
    }


    // Columns, types and arguments are passed in the same index order: the value at i belongs to
    // column i.
    IDML insert = createInsert(fgdbTable, fieldsInDB, types);
    insert.insert(args);

  }

  private IDML createInsert(FGBDTable fgdbTable, String[] fieldsInDB, Type[] types) {
    IDML insert = new FGDBDML(dataSource, dialect, fgdbTable.getTablename(), fieldsInDB, FGDBDML.DML_TYPE.insert);
    insert.setInputTypes(types);
    return insert;
  }

  @Override
  public void saveOrUpdate(T t) throws DataAccessException {

  }

  @Override
  public void remove(PK pk) throws DataAccessException {

  }

  @Override
  public void update(T t) throws DataAccessException {

  }

  @Override
  public void removeAll() throws DataAccessException {

  }

  @Override
  public void insertMany(List<T> list) throws DataAccessException {
    // Uses the IDAO default batch size.
    insertMany(list, IDAO.DEFALT_BATCH_SIZE);
  }

  @Override
  public void insertMany(List<T> list, Integer batchSize) throws DataAccessException {
    // Primary key fields are left out, and each bean is read by property name in the order of the
    // fields that are kept.
    int size = fgdbTable.fields().length;
    ArrayList<String> fieldsInDBArr = new ArrayList<>();
    ArrayList<String> fieldsArr = new ArrayList<>();
    ArrayList<Type> typesArr = new ArrayList<>();
    for (int index = 0; index < size; index++) {
      IField field = fgdbTable.fields()[index];
      if (field.isPK()) {
        continue;
      }
      fieldsInDBArr.add(field.getOriginFieldName());
      fieldsArr.add(field.getFieldName());
      typesArr.add(field.getType());
    }
    String[] fieldsInDB = fieldsInDBArr.toArray(new String[fieldsInDBArr.size()]);
    String[] fields = fieldsArr.toArray(new String[fieldsArr.size()]);
    Type[] types = typesArr.toArray(new Type[typesArr.size()]);

    // Adapts the list lazily to the batch DML. Each next reads one bean into a new Object[]
    // aligned with fieldsInDB, and size reports the whole list's size.
    IBatchDataScroll scroll = new IBatchDataScroll() {

      Iterator<T> iterator = list.iterator();

      @Override
      public boolean hasNext() {
        return iterator.hasNext();
      }

      @Override
      public Object[] next() {
        T data = iterator.next();
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
          String field = fields[i];
          values[i] = Bean.getObjectValueByFieldName(data, field);
        }
        return values;
      }

      @Override
      public int size() {
        return list.size();
      }
    };

    // Input types and batch size are set before batchInsert consumes the scroll.
    IDML batchInsert = new FGDBDML(dataSource, dialect, fgdbTable.getTablename(), fieldsInDB, FGDBDML.DML_TYPE.batchInsert);
    batchInsert.setInputTypes(types);
    batchInsert.setBatchSize(batchSize);
    batchInsert.batchInsert(scroll);
  }

  @Override
  public void insertMany(List<Object[]> list, String[] fields, Integer batchSize) throws DataAccessException {
    // The given names are looked up in getFieldsMap. An unknown name throws before any row is
    // written, and the message names the table by mark().
    String[] fieldsInDB = new String[fields.length];
    Type[] types = new Type[fields.length];
    Map<String, IField> mapField = fgdbTable.getFieldsMap();
    for (int i = 0; i < fields.length; i++) {
      String field = fields[i];
      IField dbField = mapField.get(field);
      if (dbField == null) {
        throw new RuntimeException(String.format("表:%s中没有找到字段%s", fgdbTable.mark(), field));
      }
      fieldsInDB[i] = dbField.getOriginFieldName();
      types[i] = dbField.getType();
    }


    IBatchDataScroll scroll = new IBatchDataScroll() {

      Iterator<Object[]> iterator = list.iterator();

      @Override
      public boolean hasNext() {
        return iterator.hasNext();
      }

      @Override
      public Object[] next() {
        Object[] data = iterator.next();
        // Each value is converted in place with its column's type, so the caller's arrays are
        // changed. A row longer than fields throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i++) {
          data[i] = types[i].toType(data[i]);
        }
        return data;
      }

      @Override
      public int size() {
        return list.size();
      }
    };

    IDML batchInsert = new FGDBDML(dataSource, dialect, fgdbTable.getTablename(), fieldsInDB, FGDBDML.DML_TYPE.batchInsert);
    batchInsert.setInputTypes(types);
    batchInsert.setBatchSize(batchSize);
    batchInsert.batchInsert(scroll);
  }

  @Override
  public void updateMany(T t, QueryFilter queryFilter) throws DataAccessException {

  }

  @Override
  public void remove(QueryFilter queryFilter) throws DataAccessException {

  }

  @Override
  public void insert(T t) throws DataAccessException {
    // Single inserts default to skipping null-valued fields.
    insert(t, false);
  }

  /**
   * Used only when createQuery gets arguments without types. Each argument's type is the one the
   * dialect reports for its runtime value.
   */
  private Type[] guessType(Object[] args) {
    Type[] types = new Type[args.length];
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      types[i] = dialect.getTypeByObject(arg);
    }
    return types;
  }

  protected <ST> IQuery<ST, IFGDBTransformer<?>> createQuery(
      String sql,
      String[] selectFieldArray,
      Object[] args,
      Type[] types,
      Integer firstResult,
      Integer maxResults,
      Map<String, Type> returnType,
      IFGDBTransformer<ST> transformer,
      SpatialCommand command
  ) throws DataAccessException {
    // The table and spatial command are fixed at construction. The transformer and the scalar type
    // map are set before any parameters.
    IQuery<ST, IFGDBTransformer<?>> query = new FGDBQuery(dataSource, dialect, sql, selectFieldArray, fgdbTable, command);
    query.setResultTransformer(transformer);
    query.addScalar(returnType);
    // Without arguments, no input types or parameters are set. With arguments but no types, the
    // types are guessed value by value.
    if (args != null) {
      Type[] inTypes = null;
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

  @Override
  public IScroll scroll(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
    // Returns a raw IScroll whose rows come from the MAP transformer, whatever T is.
    return _scroll(queryFilter,fetchSize,IFGDBTransformer.MAP);
  }

}
