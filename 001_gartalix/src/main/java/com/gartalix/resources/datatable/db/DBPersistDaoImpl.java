/*
 * Reads and writes rows of one DBTable through the JDBC base class, taking rows as Maps keyed by
 * logical field names or as Object arrays. The write paths start with checkWriteable, which
 * rejects views. They then map logical field names to database column names (getOriginFieldName)
 * and Types, and ask the inherited dialect for INSERT, UPDATE or DELETE SQL qualified by the
 * schema of the table's builder. Finally they pass SQL, arguments and types to doExecuteSql or
 * doBatchExecuteSql, which bind them by position. Reads turn a QueryFilter into native SQL through
 * SQLQueryEngine and hand it to queryBySql or scrollBySql, together with the filter's start/end
 * window, the fetch size and a MAP, ARRAY or ONEFILED transformer.
 */
package com.gartalix.resources.datatable.db;

import com.gartalix.commons.reflect.Bean;
import com.gartalix.resources.command.Constants;
import com.gartalix.resources.command.QueryFilter;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.datatable.IField;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IMapDAO;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.datatable.db.operate.IDBTableOperator;
import com.gartalix.resources.sql.IBatchDataScroll;
import com.gartalix.resources.sql.SQLParameter;
import com.gartalix.resources.sql.SQLQueryEngine;
import com.gartalix.resources.sql.jdbc.IJDBCTransformer;
import com.gartalix.resources.sql.jdbc.JDBCGenericDaoImpl;
import com.gartalix.type.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 提供数据库读写的Dao层接口的实现类
 *
 * @descript 实现了datatable.Persist接口
 * <p>
 * {@link IMapDAO}
 */
@Deprecated
public class DBPersistDaoImpl<PK> extends JDBCGenericDaoImpl implements IMapDAO<PK> {

    /**
     * The table whose field list, id field, name, view flag and builder shape the SQL built here;
     * the constructor assigns it.
     */
    protected DBTable dbTable;

    /**
     * 构造函数
     *
     * @param dbDataSource
     * @param dbTable
     * @throws Exception
     */
    public DBPersistDaoImpl(
            DbDataSource dbDataSource
            , DBTable dbTable
    ) throws Exception {
        // The base class receives the data source; the dialect field used below to build SQL is
        // not declared here, so it comes from JDBCGenericDaoImpl.
        super(dbDataSource);
        this.dbTable = dbTable;
    }


    /**
     * Throws an unchecked RuntimeException when the table is a view; write methods call it before
     * building any SQL, so nothing reaches the database for a view.
     */
    protected void checkWriteable() {
        if (dbTable.getIsView())
            throw new RuntimeException(dbTable.mark() + "为试图,不能执行写操作");
    }

    public void removeAll() throws DataAccessException {
    }

    /**
     * 插入一条记录
     */
    public void insert(Map<String, Object> value) throws DataAccessException {
        // Passes isCascadeNullValue as false, so fields whose value is null are left out of the
        // INSERT column list.
        insert(value, false);
    }

    /**
     * 插入一条记录,可制定是否包含null值
     */
    public void insert(Map<String, Object> value, Boolean isCascadeNullValue) throws DataAccessException {
        checkWriteable();
        // Three parallel arrays share the index of dbTable.fields(): the database column name for
        // the SQL, the logical name used to read the value map, and the binding type.
        int size = dbTable.fields().length;
        String[] fieldsInDB = new String[size];
        String[] fields = new String[size];
        Type[] types = new Type[size];
        for (int index = 0; index < size; index++) {
            IField field = dbTable.fields()[index];
            fieldsInDB[index] = field.getOriginFieldName();
            fields[index] = field.getFieldName();
            types[index] = field.getType();
        }

        Object args[] = null;
        // With nulls cascaded, every column is inserted and a missing or null value is bound as
        // null in its slot.
        if (isCascadeNullValue) {
            args = new Object[size];
            for (int i = 0; i < fieldsInDB.length; i++) {
                String fieldName = fields[i];
                args[i] = Bean.getObjectValueByFieldName(value, fieldName);
            }
        } else {
            // Only non-null values are kept, and the column, argument and type lists shrink
            // together; for example, fields a, b, c with value {a:1, c:3} give columns a, c, args
            // [1, 3] and two types.
            List<String> newFieldInDb = new ArrayList<>(size);
            List<Object> argsList = new ArrayList<>(size);
            List<Type> typeList = new ArrayList<>(size);
            for (int i = 0; i < fieldsInDB.length; i++) {
                String fieldInDB = fieldsInDB[i];
                String fieldName = fields[i];
                Object fieldValue = Bean.getObjectValueByFieldName(value, fieldName);
                if (fieldValue != null) {
                    newFieldInDb.add(fieldInDB);
                    argsList.add(fieldValue);
                    // This type is looked up in getFieldsInTableMap by database column name rather
                    // than taken from types[i], so that map must hold an entry for every column
                    // name.
                    typeList.add(dbTable.getFieldsInTableMap().get(fieldInDB).getType());
                }
            }
            // The compacted lists replace the arrays in the same order, which keeps each column
            // aligned with its positional placeholder, argument and type.
            fieldsInDB = newFieldInDb.toArray(new String[newFieldInDb.size()]);
            args = argsList.toArray(new Object[argsList.size()]);
            types = typeList.toArray(new Type[typeList.size()]);
        }

        // The builder must be an IDBTableOperator; any other builder fails here with a
        // ClassCastException.
        String sql = dialect.createInsertSQL(
                ((IDBTableOperator) dbTable.getTableBuilder()).getSchema(),
                dbTable.getTablename(),
                fieldsInDB
        );
        // Arguments and types are bound positionally, so their order must match fieldsInDB in the
        // generated INSERT.
        doExecuteSql(sql, args, types);
    }


    /**
     * 更新一条记录
     */
    public void update(Map<String, Object> value) throws DataAccessException {
        // Builds an UPDATE that sets every non-primary-key column and matches on the id column.
        // The parameters are the non-key values in field order followed by the id value in the
        // last slot.
        checkWriteable();
        String idFieldName = dbTable.getIdField();
        String idFieldNameInDB = dbTable.getFieldsMap().get(idFieldName).getOriginFieldName();
        int size = dbTable.fields().length;
        // The size - 1 arrays rely on exactly one field reporting isPK. For example, fields id
        // (PK), name, age give SET name, age and args [name, age, id], with types and args of
        // length 3.
        String[] fieldsInDB = new String[size - 1];
        String[] fields = new String[size - 1];
        Type[] types = new Type[size];
        Object[] args = new Object[size];
        int i = 0;
        for (int index = 0; index < dbTable.fieldSize(); index++) {
            IField field = dbTable.fields()[index];
            if (!field.isPK()) {
                fieldsInDB[i] = field.getOriginFieldName();
                fields[i] = field.getFieldName();
                types[i] = field.getType();
                args[i] = Bean.getObjectValueByFieldName(value, field.getFieldName());
                i++;
            }
        }

        // The id type and value take the last slot to match the single "?" in the where clause,
        // which comes after the SET placeholders.
        types[size - 1] = dbTable.getFieldsMap().get(idFieldName).getType();
        args[size - 1] = Bean.getObjectValueByFieldName(value, idFieldName);

        String sql = dialect.createUpdateSQL(
                (((IDBTableOperator) dbTable.getTableBuilder()).getSchema()),
                dbTable.getTablename(),
                fieldsInDB,
                idFieldNameInDB + " = ?"
        );

        doExecuteSql(sql, args, types);
    }


    /**
     * Same construction as update(Map), but the id value bound in the where clause is the pk
     * argument, so the map need not carry the id.
     */
    public void updateMap(PK pk, Map<String, ?> value) throws DataAccessException {
        checkWriteable();
        String idFieldName = dbTable.getIdField();
        String idFieldNameInDB = dbTable.getFieldsMap().get(idFieldName).getOriginFieldName();
        int size = dbTable.fields().length;
        String[] fieldsInDB = new String[size - 1];
        String[] fields = new String[size - 1];
        Type[] types = new Type[size];
        Object[] args = new Object[size];
        int i = 0;
        for (int index = 0; index < dbTable.fieldSize(); index++) {
            IField field = dbTable.fields()[index];
            if (!field.isPK()) {
                fieldsInDB[i] = field.getOriginFieldName();
                fields[i] = field.getFieldName();
                types[i] = field.getType();
                args[i] = Bean.getObjectValueByFieldName(value, field.getFieldName());
                i++;
            }
        }

        types[size - 1] = dbTable.getFieldsMap().get(idFieldName).getType();
        // The pk argument is bound directly with the id field's type.
        args[size - 1] = pk;

        String sql = dialect.createUpdateSQL(
                (((IDBTableOperator) dbTable.getTableBuilder()).getSchema()),
                dbTable.getTablename(),
                fieldsInDB,
                idFieldNameInDB + " = ?"
        );
        doExecuteSql(sql, args, types);
    }

    public void updateMany(Map<String, Object> exeMap, QueryFilter queryFilter) throws DataAccessException {

    }

    public void updateMany(Map<String, ?> exeMap, QueryFilter queryFilter, Integer batchSize) throws DataAccessException {

    }

    public void remove(QueryFilter queryFilter) {
    }

    /**
     * 根据主键删除记录
     */
    public void remove(PK pk) throws DataAccessException {
        // Deletes the single row whose id column equals pk, binding one parameter typed by the id
        // field.
        checkWriteable();
        String idFieldName = dbTable.getIdField();
        IField idField = dbTable.getFieldsMap().get(idFieldName);
        String idFieldNameInDB = idField.getOriginFieldName();
        String sql = dialect.createDeleteSQL(
                ((IDBTableOperator) dbTable.getTableBuilder()).getSchema(),
                dbTable.getTablename(),
                idFieldNameInDB + " = ?"
        );
        doExecuteSql(sql, new Object[]{pk}, new Type[]{idField.getType()});
    }


    public void insertMany(List<Map<String, Object>> value, Integer batchSize) throws DataAccessException {
        // Goes through insertManyDataMap with insertPK false, so the primary-key column is not
        // inserted.
        insertManyDataMap(value, batchSize);
    }

    public void insertMany(List<Map<String, Object>> value) throws DataAccessException {
        // DEFALT_BATCH_SIZE is not declared here and comes from the base class.
        insertMany(value, DEFALT_BATCH_SIZE);
    }

    /**
     * 向数据库中插入多组数据,数据的每一行以数组形式储存
     */
    public void insertManyDataArray(List<Object[]> list, String[] fields, Integer batchSize) throws DataAccessException {
        // Each Object[] row must list its values in the same order as fields, since column names
        // and types are built in that order.
        checkWriteable();
        //判断是否有主键字段
        String idFieldName = dbTable.getIdField();
        // The id field name must appear in fields, otherwise a DataAccessException is thrown
        // before any SQL is built.
        if (ArrayUtils.indexOf(fields, idFieldName) == -1)
            throw new DataAccessException(String.format("字段中缺少主键%s", idFieldName));
        String[] fieldsInDB = new String[fields.length];
        Type[] types = new Type[fields.length];

        Map<String, IField> mapField = dbTable.getFieldsMap();
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            IField dbField = mapField.get(field);
            // Each name in fields must be a logical field of the table; an unknown name throws a
            // RuntimeException naming the table and the field.
            if (dbField == null)
                throw new RuntimeException(String.format("表:%s中没有找到字段%s", dbTable.mark(), field));
            fieldsInDB[i] = dbField.getOriginFieldName();
            types[i] = dbField.getType();
        }
        String sql = dialect.createInsertSQL(
                ((IDBTableOperator) dbTable.getTableBuilder()).getSchema(),
                dbTable.getTablename(),
                fieldsInDB
        );
        // The rows are passed unchanged with the types and batch size to the base batch executor.
        doBatchExecuteSql(sql, list, types, batchSize);
    }

    public Long count(QueryFilter queryFilter) throws DataAccessException {
        return null;
    }

    public Map<String, Object> get(PK pk) {
        // Returns the first row matching pk, or null when none matches.
        return getForMap(pk);
    }

    public List<Map<String, Object>> query(QueryFilter queryFilter) throws DataAccessException {
        return queryForMap(queryFilter);
    }

    public List<Map<String, Object>> query(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
        return queryForMap(queryFilter, fetchSize);
    }

    /**
     * 根据查询条件查找表中对应的值并，以Map形式返回结果
     */
    public List<Map<String, Object>> queryForMap(QueryFilter queryFilter) {
        return queryForMap(queryFilter, null);
    }


    /**
     * 根据查询条件查找表中对应的值并，以Map形式返回结果
     */
    public List<Map<String, Object>> queryForMap(QueryFilter filter, Integer fetchSize) {
        SQLQueryEngine engine = null;
        try {
            // Checked exceptions from building the query engine are wrapped in RuntimeException,
            // so callers see unchecked failures.
            engine = SQLQueryEngine.create(this.dbTable, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SQLParameter parameter = engine.toNativeSQL();
        // The filter must not be null, because getStart and getEnd are read from it; the MAP
        // transformer yields one Map per row, typed by the return type map.
        return this.queryBySql(parameter.getSql(), parameter.getValues(), parameter.getTypes(), parameter.getReturnTypeMap(), filter.getStart(), filter.getEnd(), fetchSize,
                IJDBCTransformer.MAP);
    }

    public List<Object[]> queryArray(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
        return queryForArray(queryFilter, fetchSize);
    }

    /**
     * 根据查询条件查找表中对应的值并，以List形式返回结果
     */
    public List<Object[]> queryForArray(QueryFilter queryFilter) throws DataAccessException {
        return queryForArray(queryFilter, null);
    }


    /**
     * 根据查询条件查找表中对应的值并，以List形式返回结果
     */
    public List<Object[]> queryForArray(QueryFilter filter, Integer fetchSize) {
        SQLQueryEngine engine = null;
        try {
            engine = SQLQueryEngine.create(this.dbTable, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SQLParameter parameter = engine.toNativeSQL();
        // Same as queryForMap except that the ARRAY transformer yields one Object[] per row.
        return this.queryBySql(parameter.getSql(), parameter.getValues(), parameter.getTypes(), parameter.getReturnTypeMap(), filter.getStart(), filter.getEnd(), fetchSize,
                IJDBCTransformer.ARRAY);
    }


    /**
     * 根据主键获取指定记录
     */
    public Map<String, Object> getForMap(PK pk) {
        String idFiled = dbTable.getIdField();
        QueryFilter filter = new QueryFilter();
        // Filters on the logical id field name with an EQ operation, and the value is wrapped in a
        // one-element array.
        filter.addFilter(idFiled, Constants.OPERATION.EQ, new Object[]{pk});
        List<Map<String, Object>> result = this.queryForMap(filter);
        // An empty result gives null; if several rows match, only the first is returned.
        if (result.isEmpty()) {
            return null;
        } else {
            return result.get(0);
        }
    }


    /**
     * 向数据库中插入多组数据,数据的每一行以Map形式传入
     */
    public void insertManyDataMap(List<Map<String, Object>> list, Integer batchSize) throws DataAccessException {
        // Passes insertPK as false, so the primary-key field is omitted from the inserted columns.
        insertManyDataMap(list, false, batchSize);
    }

    /**
     * 向数据库中插入多组数据,数据的每一行以Map形式传入
     */
    public void insertManyDataMap(List<Map<String, Object>> list, Boolean insertPK, Integer batchSize) throws DataAccessException {
        checkWriteable();
        int size = dbTable.fields().length;
        ArrayList<String> fieldsInDBArr = new ArrayList<>();
        ArrayList<String> fieldsArr = new ArrayList<>();
        ArrayList<Type> typesArr = new ArrayList<>();
        //主键字段仅在 insertPK 为真时包含
        for (int index = 0; index < size; index++) {
            IField field = dbTable.fields()[index];
            // A field is included when it is not the key, or when insertPK is true; for example,
            // fields id (PK), name give columns [name], or [id, name] with insertPK true.
            if (!field.isPK()||insertPK){
                fieldsInDBArr.add(field.getOriginFieldName());
                fieldsArr.add(field.getFieldName());
                typesArr.add(field.getType());
            }
        }

        String[] fieldsInDB = fieldsInDBArr.toArray(new String[fieldsInDBArr.size()]);
        String[] fields = fieldsArr.toArray(new String[fieldsArr.size()]);
        Type[] types = typesArr.toArray(new Type[typesArr.size()]);



        String sql = dialect.createInsertSQL(
                ((IDBTableOperator) dbTable.getTableBuilder()).getSchema(),
                dbTable.getTablename(),
                fieldsInDB
        );
        // Adapts the list to the batch executor: each next() builds an Object[] in the order of
        // fields, looked up by logical name, so a missing key yields null. The iterator is created
        // once with the scroll, so the rows can be walked only once.
        IBatchDataScroll scroll = new IBatchDataScroll() {

            Iterator<Map<String, Object>> iterator = list.iterator();

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Object[] next() {
                Map<String, Object> data = iterator.next();
                Object[] values = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    String field = fields[i];
                    values[i] = data.get(field);
                }
                return values;
            }

            @Override
            public int size() {
                // Reports the full list size regardless of how many rows have already been taken.
                return list.size();
            }
        };
        // The batch size is passed through to the base class, which consumes the scroll.
        doBatchExecuteSql(sql,  types,scroll, batchSize);
    }

    @Override
    public IScroll<Map<String, Object>> scroll(QueryFilter queryFilter) throws DataAccessException {
        // Passes a null fetch size on to scrollForMap.
        return scroll(queryFilter, null);
    }

    @Override
    public IScroll<Map<String, Object>> scroll(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
        return scrollForMap(queryFilter, fetchSize);
    }

    public IScroll<Map<String, Object>> scrollForMap(QueryFilter filter) throws DataAccessException {
        return scrollForMap(filter, null);
    }

    public IScroll<Map<String, Object>> scrollForMap(QueryFilter filter, Integer fetchSize) throws DataAccessException {
        SQLQueryEngine engine = null;
        try {
            engine = SQLQueryEngine.create(this.dbTable, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SQLParameter parameter = engine.toNativeSQL();
        // Unlike queryForMap, it returns an IScroll from scrollBySql instead of a fully built
        // list.
        return this.scrollBySql(parameter.getSql(), parameter.getValues(), parameter.getTypes(), parameter.getReturnTypeMap(), filter.getStart(), filter.getEnd(), fetchSize,
                IJDBCTransformer.MAP);
    }

    @Override
    public IScroll<Object[]> scrollArray(QueryFilter queryFilter, Integer fetchSize) throws DataAccessException {
        return scrollForArray(queryFilter, fetchSize);
    }

    public IScroll<Object[]> scrollForArray(QueryFilter filter) throws DataAccessException {
        return scrollForArray(filter, null);
    }

    public IScroll<Object[]> scrollForArray(QueryFilter filter, Integer fetchSize) throws DataAccessException {
        SQLQueryEngine engine = null;
        try {
            engine = SQLQueryEngine.create(this.dbTable, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SQLParameter parameter = engine.toNativeSQL();
        // Array form of scrollForMap, using the ARRAY transformer for one Object[] per row.
        return this.scrollBySql(parameter.getSql(), parameter.getValues(), parameter.getTypes(), parameter.getReturnTypeMap(), filter.getStart(), filter.getEnd(), fetchSize,
                IJDBCTransformer.ARRAY);
    }

    @Override
    public IScroll<Object> scrollId(QueryFilter filter, Integer fetchSize) throws DataAccessException {
        // Changes the caller's filter so that only the id field is output, and this setting stays
        // on the filter after the call.
        filter.setOutputFieldNames(this.dbTable
                .getIdField());
        SQLQueryEngine engine = null;
        try {
            engine = SQLQueryEngine.create(this.dbTable, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SQLParameter parameter = engine.toNativeSQL();
        // The ONEFILED transformer is used with the single id output column, so the scroll is
        // typed as IScroll<Object>, one id per row.
        return this.scrollBySql(parameter.getSql(), parameter.getValues(), parameter.getTypes(), parameter.getReturnTypeMap(), filter.getStart(), filter.getEnd(), fetchSize,
                IJDBCTransformer.ONEFILED);
    }

    public void insertManyDataArray(List<Object[]> objects, String[] columnNames) throws DataAccessException {
    }

    public void insertManyDataMap(List<Map<String, Object>> objects) throws DataAccessException {
    }

    @Override
    public void saveOrUpdate(Map<String, Object> entity) throws DataAccessException {

    }

    @Override
    public void insertMany(List<Object[]> objects, String[] columnNames, Integer batchSize) throws DataAccessException {
        // Delegates to insertManyDataArray, which requires the id field among columnNames.
        insertManyDataArray(objects, columnNames, batchSize);
    }
}
