/*
 * Sets one field of a FileGDB row per call. input handles null itself, and otherwise dispatches
 * through the value's Type back to the matching column method. Each column method converts the
 * Java value to the setter the row offers. Its choices line up with the Esri field types
 * FGDBFieldRefDialect creates for the same Type.
 */
package com.gartalix.resources.dialect.fgdb;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.spatial.Geom;

import java.util.Date;

import org.fgdbapi.thindriver.swig.Row;

/**
 * Writes values into a FileGDB row by field name. A null value sets the field null; a geometry (a
 * Geom or a JTS geometry) is handed over as a GDAL geometry.
 */
public class FGDBResourcesDataInput implements IResourcesDataInput<Row, String> {
    public static final FGDBResourcesDataInput INSATNCE = new FGDBResourcesDataInput();

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.fgdb;
    }

    @Override
    public void input(Row row, com.gartalix.type.Type type, Object value, String field) throws Exception {
        if (value == null) {
            // Null is handled before dispatch, so no column method ever sees a null value.
            row.setNull(field);
        } else {
            // Double dispatch: the Type picks which column method below receives the row, value
            // and field.
            type.input(this, row, value, field);
        }
    }

    @Override
    public void columnBoolean(Row row, Object value, String field) {
        // Booleans go into small integer fields as 1 or 0. Any value that is not Boolean.TRUE,
        // such as FALSE, becomes 0.
        row.setInteger(field, Boolean.TRUE.equals(value) ? 1 : 0);
    }

    @Override
    public void columnBigDecimal(Row row, Object value, String field) {
        row.setDouble(field, ((Number) value).doubleValue());
    }

    @Override
    public void columnBytes(Row row, Object value, String field) {
        row.setBinary(field, (byte[]) value);
    }

    @Override
    public void columnDouble(Row row, Object value, String field) {
        row.setDouble(field, ((Number) value).doubleValue());
    }

    @Override
    public void columnGeometry(Row row, Object value, String field) {
        Geom geom = value instanceof Geom ? (Geom) value
                : new Geom(com.gartalix.spatial.Constants.SPATIAL_TYPE.jts, value);
        geom.changeType(com.gartalix.spatial.Constants.SPATIAL_TYPE.gdalGeometry);
        // setGeometry takes no field name, so the field argument is not used for geometries.
        row.setGeometry((org.gdal.ogr.Geometry) geom.getOriginGeom());
    }

    @Override
    public void columnInteger(Row row, Object value, String field) {
        row.setInteger(field, ((Number) value).intValue());
    }

    @Override
    public void columnLong(Row row, Object value, String field) {
        // A long goes in as a double, since long columns are created as esriFieldTypeDouble.
        row.setDouble(field, ((Number) value).doubleValue());
    }

    @Override
    public void columnString(Row row, Object value, String field) {
        // String.valueOf lets any object be written through its toString. For example the Integer
        // 7 becomes "7".
        row.setString(field, String.valueOf(value));
    }

    @Override
    public void columnTimestamp(Row row, Object value, String field) {
        row.setDate(field, (Date) value);
    }
}
