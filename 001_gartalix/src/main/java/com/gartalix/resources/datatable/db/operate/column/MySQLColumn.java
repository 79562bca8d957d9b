/*
 * Decides a MySQL column's type from its type name. The eight geometry names make the column
 * spatial with the WKB geometry type, and every other name is left to the dialect's lookup.
 */
package com.gartalix.resources.datatable.db.operate.column;

import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.spatial.Constants;
import com.gartalix.type.TypeWKBGeometry;

import java.util.Arrays;
import java.util.List;

/**
 * MySQL 字段. Geometry column types are spatial and held as MySQL's WKB; every other type name goes
 * through the dialect.
 */
public class MySQLColumn extends AbstractDBColumn implements IColumn {
    /**
     * These are upper case; the check in initAttType upper-cases the column's type name before
     * comparing.
     */
    public static final List<String> GEOMETRY_TYPE_NAMES = Arrays.asList("GEOMETRY", "POINT", "LINESTRING", "POLYGON",
            "MULTIPOINT", "MULTILINESTRING", "MULTIPOLYGON", "GEOMETRYCOLLECTION");

    public MySQLColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName,
                       Boolean nullable, String defaultValue, String remarks, IDialect dialect) {
        super(columnName, columnSize, digits, columnTypeName, nullable, defaultValue, remarks, dialect);
    }

    @Override
    protected void initAttType() {
        // The match ignores case, so "Polygon" gives a spatial WKB column while "VARCHAR" goes to
        // the dialect.
        if (GEOMETRY_TYPE_NAMES.contains(this.columnTypeName.toUpperCase())) {
            this.type = TypeWKBGeometry.INSTANCE;
            this.isSpatial = true;
        } else {
            super.initAttType();
        }
    }

    @Override
    public Constants.SPATIAL_TYPE getSpatialType() {
        // This returns wkb for every column, spatial or not.
        return Constants.SPATIAL_TYPE.wkb;
    }
}
