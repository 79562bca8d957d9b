/*
 * createField maps one ColumnBean to a Field and registers it on the builder. FGDBTableBuilder
 * calls it once per column while writing the table XML, so the builder's field list fills through
 * these calls. The branches are checked in order: serial first, then spatial, then names already
 * given as esriFieldType, then the dialect's type for the name. Helper methods turn a dialect type
 * or GEO_TYPE into Esri names.
 */
package com.gartalix.resources.dialect.fgdb;

import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.dialect.ICreateTableFieldRefDialect;
import com.gartalix.type.Type;
import com.gartalix.type.TypeBytes;
import com.gartalix.type.Types;

import org.fgdbapi.thindriver.xml.Field;

/**
 * Turns a column into a FileGDB field definition (an esriFieldType*) and adds it to the table
 * builder. A type name that already is an esriFieldType is kept; otherwise the type the dialect
 * gives the name decides: serial columns are the OID, spatial columns the geometry.
 */
public class FGDBFieldRefDialect implements ICreateTableFieldRefDialect<FGDBTableBuilder, Field> {
    public static final FGDBFieldRefDialect INSTANCE = new FGDBFieldRefDialect();

    @Override
    public Field createField(FGDBTableBuilder tableBuilder, ColumnBean columnBean) {
        Field field = new Field();
        field.setName(columnBean.getColumnName());
        field.setAliasName(columnBean.getRemarks());
        // Only an explicit FALSE makes the field non-nullable. An unset nullable means nullable.
        field.setIsNullable(!Boolean.FALSE.equals(columnBean.getNullable()));
        String typeName = columnBean.getColumnTypeName();
        // A column flagged both serial and spatial becomes the OID, because this branch is tested
        // first. The OID is forced non-nullable whatever the column says.
        if (columnBean.isSerial() || FGDBDialect.KEY_WORD_SERIAL.equalsIgnoreCase(typeName)) {
            field.setType(FGDBDialect.KEY_WORD_SERIAL);
            field.setIsNullable(false);
        } else if (columnBean.isSpatial() || FGDBDialect.KEY__WORD_GEOMETRY.equalsIgnoreCase(typeName)) {
            field.setType(FGDBDialect.KEY__WORD_GEOMETRY);
            field.setWkid(columnBean.getSRID());
            // The WKID is the column's SRID and may be null. In that case the builder writes no
            // spatial reference.
            field.setGeometryType(geometryType(columnBean));
        } else if (typeName != null && typeName.startsWith("esriFieldType")) {
            field.setType(typeName);
        } else {
            field.setType(esriType(FGDBDialect.INSTANCE.getTypeByName(typeName)));
        }
        // Only string fields get a length. A null size is later left out of the XML.
        if ("esriFieldTypeString".equals(field.getType())) {
            field.setLength(columnBean.getColumnSize());
        }
        tableBuilder.addField(field);
        return field;
    }

    private static String esriType(Type type) {
        if (type == Types.INTEGER) {
            return "esriFieldTypeInteger";
        } else if (type == Types.BOOLEAN) {
            return "esriFieldTypeSmallInteger";
        } else if (type == Types.DOUBLE || type == Types.BIGDECIMAL || type == Types.LONG) {
            return "esriFieldTypeDouble";
        } else if (type == Types.TIME_STAMP) {
            return "esriFieldTypeDate";
        } else if (type == TypeBytes.INSTANCE) {
            return "esriFieldTypeBlob";
        }
        // Any other type, including a null one, becomes String.
        return "esriFieldTypeString";
    }

    private static String geometryType(ColumnBean columnBean) {
        // A missing geometry type defaults to polygon. POLYGON, MULTIPOLYGON and every other
        // unlisted GEO_TYPE also fall to polygon.
        if (columnBean.getGeoType() == null) {
            return "esriGeometryPolygon";
        }
        switch (columnBean.getGeoType()) {
            case POINT:
                return "esriGeometryPoint";
            case MULTIPOINT:
                return "esriGeometryMultipoint";
            case LINESTRING:
            case MULTILINESTRING:
                return "esriGeometryPolyline";
            default:
                return "esriGeometryPolygon";
        }
    }
}
