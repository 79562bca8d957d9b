/*
 * Describes one table column. Name, size, digits, database type name, nullability, default text,
 * remarks and Type are read-only here. The key, serial and spatial flags, SRID, geometry type,
 * dimension and structured default also have setters, so these can be changed after a column is
 * made.
 */
package com.gartalix.resources.datatable.operate;

import com.gartalix.spatial.Constants;
import com.gartalix.type.Type;

/**
 * 表字段
 */
public interface IColumn {
    String getColumnName();

    Integer getColumnSize();

    /**
     * 小数位数
     */
    Integer getDigits();

    /**
     * 数据库中的类型名
     */
    String getColumnTypeName();

    Boolean getNullable();

    /**
     * 默认值 (as the database gives it)
     */
    String getDefaultValue();

    String getRemarks();

    Type getType();

    boolean isPK();

    /**
     * 设为主键字段
     */
    void setPK();

    void setIsPK(Boolean isPK);

    boolean isSerial();

    void setIsSerial(Boolean isSerial);

    boolean isSpatial();

    void setIsSpatial(Boolean isSpatial);

    /**
     * Null when no SRID was found.
     */
    Integer getSRID();

    void setSRID(Integer SRID);

    Constants.GEO_TYPE getGeoType();

    void setGeoType(Constants.GEO_TYPE geoType);

    Integer getDimension();

    void setDimension(Integer dimension);

    FieldDefaultValueBean getFieldDefaultValue();

    void setFieldDefaultValue(FieldDefaultValueBean fieldDefaultValue);

    /**
     * 空间字段的空间数据类型
     */
    Constants.SPATIAL_TYPE getSpatialType();
}
