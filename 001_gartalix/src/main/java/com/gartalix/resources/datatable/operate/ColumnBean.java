/*
 * Mutable IColumn holding one column's properties. Name, size, digits, type name, nullability,
 * default text, remarks, Type and spatial data type can be set only through this class. The key,
 * serial and spatial flags, SRID, geometry type, dimension and structured default can also be
 * changed through IColumn, which is how an operator fills in spatial details after reading the
 * columns.
 */
package com.gartalix.resources.datatable.operate;

import com.gartalix.spatial.Constants;
import com.gartalix.type.Type;

/**
 * 字段描述: the properties of a column. Table operators read them from the database through
 * AbstractColumn; a TableSchemaBean for a new table may hold plain ColumnBeans.
 */
public class ColumnBean implements IColumn {
    protected String columnName;
    protected Integer columnSize;
    protected Integer digits;
    protected String columnTypeName;
    protected Boolean nullable;
    /**
     * The default exactly as the database gives it, while fieldDefaultValue holds a default sorted
     * into a kind plus its text.
     */
    protected String defaultValue;
    protected String remarks;
    /**
     * Nothing here ties it to columnTypeName, so whoever builds the bean sets both.
     */
    protected Type type;
    /**
     * These primitive flags start false; their setters unbox the argument, so passing null throws
     * a NullPointerException.
     */
    protected boolean isPK = false;
    protected boolean isSerial = false;
    protected boolean isSpatial = false;
    /**
     * Stays null when neither the source's spatial metadata nor the first stored geometry gives
     * one, which is how buildSpatialColumnInfo sets it.
     */
    protected Integer SRID;
    /**
     * Taken only from the spatial metadata, so it can be null even when the SRID came from stored
     * data.
     */
    protected Constants.GEO_TYPE geoType;
    protected Integer dimension;
    protected FieldDefaultValueBean fieldDefaultValue;
    protected Constants.SPATIAL_TYPE spatialType;

    @Override
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public Integer getColumnSize() {
        return columnSize;
    }

    public void setColumnSize(Integer columnSize) {
        this.columnSize = columnSize;
    }

    @Override
    public Integer getDigits() {
        return digits;
    }

    public void setDigits(Integer digits) {
        this.digits = digits;
    }

    @Override
    public String getColumnTypeName() {
        return columnTypeName;
    }

    public void setColumnTypeName(String columnTypeName) {
        this.columnTypeName = columnTypeName;
    }

    @Override
    public Boolean getNullable() {
        return nullable;
    }

    public void setNullable(Boolean nullable) {
        this.nullable = nullable;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public boolean isPK() {
        return isPK;
    }

    @Override
    public void setPK() {
        // This is one-way; only setIsPK(false) clears the flag again.
        this.isPK = true;
    }

    @Override
    public void setIsPK(Boolean isPK) {
        this.isPK = isPK;
    }

    @Override
    public boolean isSerial() {
        return isSerial;
    }

    @Override
    public void setIsSerial(Boolean isSerial) {
        this.isSerial = isSerial;
    }

    @Override
    public boolean isSpatial() {
        return isSpatial;
    }

    @Override
    public void setIsSpatial(Boolean isSpatial) {
        this.isSpatial = isSpatial;
    }

    @Override
    public Integer getSRID() {
        return SRID;
    }

    @Override
    public void setSRID(Integer SRID) {
        this.SRID = SRID;
    }

    @Override
    public Constants.GEO_TYPE getGeoType() {
        return geoType;
    }

    @Override
    public void setGeoType(Constants.GEO_TYPE geoType) {
        this.geoType = geoType;
    }

    @Override
    public Integer getDimension() {
        return dimension;
    }

    @Override
    public void setDimension(Integer dimension) {
        this.dimension = dimension;
    }

    @Override
    public FieldDefaultValueBean getFieldDefaultValue() {
        return fieldDefaultValue;
    }

    @Override
    public void setFieldDefaultValue(FieldDefaultValueBean fieldDefaultValue) {
        this.fieldDefaultValue = fieldDefaultValue;
    }

    @Override
    public Constants.SPATIAL_TYPE getSpatialType() {
        return spatialType;
    }

    public void setSpatialType(Constants.SPATIAL_TYPE spatialType) {
        this.spatialType = spatialType;
    }
}
