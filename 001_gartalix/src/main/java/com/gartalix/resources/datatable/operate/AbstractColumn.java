package com.gartalix.resources.datatable.operate;

import com.gartalix.resources.dialect.IDialect;
import com.gartalix.spatial.Constants;
import com.gartalix.type.TypeGeometry;

/**
 * A column read from a data source: its type comes from the dialect's type names and its default
 * value is classified by the subclass.
 */
public abstract class AbstractColumn extends ColumnBean implements IColumn {
    protected IDialect dialect;

    public AbstractColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName,
                          Boolean nullable, String defaultValue, String remarks, IDialect dialect) {
        this.columnName = columnName;
        this.columnSize = columnSize;
        this.digits = digits;
        this.columnTypeName = columnTypeName;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
        this.remarks = remarks;
        this.dialect = dialect;
        initAttType();
        this.fieldDefaultValue = getFieldDefaultValueByDefaultValue();
        if (this.fieldDefaultValue != null && this.fieldDefaultValue.getType() == FieldDefaultValueBean.VALUE_TYPE.serial) {
            this.isSerial = true;
        }
    }

    /**
     * 由类型名得到字段类型; a geometry type marks the column spatial.
     */
    protected void initAttType() {
        this.type = dialect.getTypeByName(this.columnTypeName);
        if (this.type instanceof TypeGeometry) {
            this.isSpatial = true;
        }
    }

    /**
     * 通过默认值获取默认值的类型以及值
     */
    protected abstract FieldDefaultValueBean getFieldDefaultValueByDefaultValue();

    @Override
    public abstract Constants.SPATIAL_TYPE getSpatialType();
}
