/*
 * Base for database columns that classifies a column's default value with the help of the column's
 * dialect, which must be an ISQLDialect or the cast in getFieldDefaultValueByDefaultValue fails.
 */
package com.gartalix.resources.datatable.db.operate.column;

import com.gartalix.resources.datatable.operate.AbstractColumn;
import com.gartalix.resources.datatable.operate.FieldDefaultValueBean;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;

public abstract class AbstractDBColumn extends AbstractColumn {
    public AbstractDBColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName,
                            Boolean nullable, String defaultValue, String remarks, IDialect dialect) {
        super(columnName, columnSize, digits, columnTypeName, nullable, defaultValue, remarks, dialect);
    }

    /**
     * 通过默认值获取默认值的类型以及值
     */
    protected FieldDefaultValueBean getFieldDefaultValueByDefaultValue() {
        FieldDefaultValueBean fieldDefaultValue = new FieldDefaultValueBean();
        // The type starts as a plain value, becomes serial when the dialect calls the column type
        // serial, and is overridden by any non-null answer from the dialect's default-value check.
        FieldDefaultValueBean.VALUE_TYPE type = FieldDefaultValueBean.VALUE_TYPE.value;
        ISQLDialect dialect = (ISQLDialect) this.dialect;
        if (dialect.isFieldSerial(this.columnTypeName)) {
            // 自增字段
            type = FieldDefaultValueBean.VALUE_TYPE.serial;
        }
        FieldDefaultValueBean.VALUE_TYPE typeByDialect = dialect.getColumnDefaultValueType(this.columnTypeName, this.defaultValue);
        if (typeByDialect != null) {
            type = typeByDialect;
        }
        if (type == FieldDefaultValueBean.VALUE_TYPE.function) {
        }
        fieldDefaultValue.setType(type);
        // The raw default string is kept unchanged as valueStr, even when it is null.
        fieldDefaultValue.setValueStr(this.defaultValue);
        return fieldDefaultValue;
    }


}
