/*
 * A column of a catalogue layer, built through the shared AbstractColumn constructor; it differs
 * only in giving no default-value bean and in reporting the PostGIS spatial type for every column.
 */
package com.gartalix.resources.datatablebuilder.spark.column;

import com.gartalix.resources.datatable.operate.AbstractColumn;
import com.gartalix.resources.datatable.operate.FieldDefaultValueBean;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.spatial.Constants;

/**
 * Spark 目录字段: typed by SparkSQLDialect's type names; the catalogue gives no default values.
 */
public class SparkColumn extends AbstractColumn implements IColumn {
    public SparkColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName,
                       Boolean nullable, String defaultValue, String remarks, IDialect dialect) {
        super(columnName, columnSize, digits, columnTypeName, nullable, defaultValue, remarks, dialect);
    }

    @Override
    protected FieldDefaultValueBean getFieldDefaultValueByDefaultValue() {
        // Null whatever defaultValue the constructor received.
        return null;
    }

    @Override
    public Constants.SPATIAL_TYPE getSpatialType() {
        // Fixed for every column, spatial or not.
        return Constants.SPATIAL_TYPE.postgis;
    }
}
