/*
 * Turns the columns of an initialized table operator into this table's fields and lookup maps
 * inside init, which must run before any getter because the operator, fields and maps are filled
 * only there. Each kept column becomes one Field holding the encoded name, column name, type and
 * key flag. It is entered in fieldsMap and fieldsTypeMap under the encoded name and in
 * fieldsInTableMap under the column name. The decoder from fieldDecoder reads fieldsMap to map a
 * field name back to its column, and mark and getId both come from the operator.
 */
package com.gartalix.resources.datatable;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.type.Type;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Builds the fields of a table from its operator's columns, in column order. A column is left out
 * when retrieveFields is given and does not list it, or when the encoder gives it no name.
 */
public abstract class AbstractTable implements ITable {
    protected ITableOperator tableOperator;
    protected IDataSource dataSource;
    protected String tablename;
    protected FieldEncoder fieldEncoder;
    protected IField[] fields;
    /**
     * All three maps keep insertion order, so they follow column order; getFieldNameArr, for
     * example, lists names in the order the columns came.
     */
    protected Map<String, IField> fieldsMap = new LinkedHashMap<>();
    protected Map<String, IField> fieldsInTableMap = new LinkedHashMap<>();
    protected Map<String, Type> fieldsTypeMap = new LinkedHashMap<>();
    /**
     * Encoded name of the last key column seen in init; null when no kept column is a key.
     */
    protected String idField;
    protected SpatialInfo spatialInfo;

    /**
     * @param tableOperator  已初始化的表操作
     * @param fieldEncoder   字段编码
     * @param retrieveFields 需要的表字段, null for all
     */
    public void init(ITableOperator tableOperator, FieldEncoder fieldEncoder, String[] retrieveFields) {
        this.tableOperator = tableOperator;
        this.dataSource = tableOperator.getDataSource();
        this.tablename = tableOperator.getTableName();
        this.fieldEncoder = fieldEncoder;
        LinkedHashMap<String, IColumn> columns;
        try {
            // Any failure reading the columns, checked or unchecked, is rethrown with the
            // operator's mark in the message.
            columns = tableOperator.getTableColumns();
        } catch (Exception e) {
            throw new RuntimeException(tableOperator.mark() + "获取字段失败", e);
        }
        List<IField> list = new ArrayList<>(columns.size());
        for (IColumn column : columns.values()) {
            String columnName = column.getColumnName();
            // Matching uses the column's name in the table, exact and case-sensitive, not its
            // encoded name; e.g. retrieveFields {"gid"} keeps only the column gid.
            if (retrieveFields != null && ArrayUtils.indexOf(retrieveFields, columnName) == -1) {
                continue;
            }
            // The encoder runs only for columns that passed the filter; a null result keeps the
            // column out of fields and every map alike.
            String fieldName = fieldEncoder.encode(columnName);
            if (fieldName == null) {
                continue;
            }
            IField field = new Field(fieldName, columnName, column.getType(), column.isPK());
            list.add(field);
            fieldsMap.put(fieldName, field);
            // If two columns encode to the same name, the later one replaces the earlier in
            // fieldsMap and fieldsTypeMap, while both stay in fields.
            fieldsInTableMap.put(columnName, field);
            fieldsTypeMap.put(fieldName, column.getType());
            if (column.isPK()) {
                this.idField = fieldName;
            }
            // Only the first spatial column is the table's spatial field.
            if (column.isSpatial() && this.spatialInfo == null) {
                this.spatialInfo = new SpatialInfo(fieldName, column.getSRID(), column.getGeoType());
            }
        }
        // fields keeps the list order, which is column order minus the skipped columns.
        this.fields = list.toArray(new IField[list.size()]);
    }

    @Override
    public IDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public ITableOperator getTableBuilder() {
        return tableOperator;
    }

    @Override
    public String getTablename() {
        return tablename;
    }

    @Override
    public String getId() {
        return mark();
    }

    @Override
    public String mark() {
        return tableOperator.mark();
    }

    @Override
    public IField[] fields() {
        return fields;
    }

    @Override
    public int fieldSize() {
        return fields.length;
    }

    @Override
    public String[] getFieldNameArr() {
        // Built from fieldsMap keys, so it can be shorter than fields() when two columns share an
        // encoded name.
        return fieldsMap.keySet().toArray(new String[fieldsMap.size()]);
    }

    @Override
    public Map<String, IField> getFieldsMap() {
        return fieldsMap;
    }

    @Override
    public Map<String, IField> getFieldsInTableMap() {
        return fieldsInTableMap;
    }

    @Override
    public Map<String, Type> fieldsTypeMap() {
        return fieldsTypeMap;
    }

    @Override
    public FieldDecoder fieldDecoder() {
        // Each call returns a new decoder over the live fieldsMap. decode returns null for an
        // unknown field, while getType throws with the table's mark.
        return new FieldDecoder() {
            @Override
            public String decode(String field) {
                IField f = fieldsMap.get(field);
                return f == null ? null : f.getOriginFieldName();
            }

            @Override
            public Type getType(String field) throws Exception {
                IField f = fieldsMap.get(field);
                if (f == null) {
                    throw new Exception(mark() + "找不到字段" + field);
                }
                return f.getType();
            }

            @Override
            public String getExceptionNameMark() {
                return mark();
            }
        };
    }

    @Override
    public String getIdField() {
        return idField;
    }

    @Override
    public SpatialInfo spatialInfo() {
        // Null when no kept column is spatial.
        return spatialInfo;
    }

    /**
     * 表字段
     */
    protected static class Field implements IField {
        protected final String fieldName;
        protected final String originFieldName;
        protected final Type type;
        protected final boolean pk;

        /**
         * Fields are final, so a Field does not change after construction; fieldName is the
         * encoded name and originFieldName is the column name.
         */
        public Field(String fieldName, String originFieldName, Type type, boolean pk) {
            this.fieldName = fieldName;
            this.originFieldName = originFieldName;
            this.type = type;
            this.pk = pk;
        }

        @Override
        public String getFieldName() {
            return fieldName;
        }

        @Override
        public String getOriginFieldName() {
            return originFieldName;
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public boolean isPK() {
            return pk;
        }
    }
}
