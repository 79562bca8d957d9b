package com.gartalix.resources.datatable;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.dao.IMapDAO;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.type.Type;

import java.util.Map;

/**
 * 表: the fields a table operator gives, named through a FieldEncoder, and the DAO over them.
 */
public interface ITable {

    <PK> IMapDAO<PK> mapDao();

    void reload() throws Exception;

    IDataSource getDataSource();

    ITableOperator getTableBuilder();

    String getTablename();

    String getId();

    String mark();

    IField[] fields();

    int fieldSize();

    String[] getFieldNameArr();

    /**
     * 字段名 -> 字段
     */
    Map<String, IField> getFieldsMap();

    /**
     * 表中的字段名 -> 字段
     */
    Map<String, IField> getFieldsInTableMap();

    /**
     * 字段名 -> 类型
     */
    Map<String, Type> fieldsTypeMap();

    FieldDecoder fieldDecoder();

    /**
     * 主键字段名, null when the table has no key
     */
    String getIdField();

    /**
     * 空间字段信息, null when the table has no spatial field
     */
    SpatialInfo spatialInfo();
}
