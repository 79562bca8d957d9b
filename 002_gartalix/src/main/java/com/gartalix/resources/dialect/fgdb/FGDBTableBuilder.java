/*
 * Collects Field objects and writes them out as one Esri DataElement XML string.
 * buildCreateTableXML drives FGDBFieldRefDialect.createField for each column, which calls addField
 * back, then emits every field in insertion order. It also remembers which field is the OID and
 * which the shape. Those two decide the element type, the dataset type and the OID and shape
 * entries.
 */
package com.gartalix.resources.dialect.fgdb;

import com.gartalix.resources.datatable.operate.ColumnBean;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.datatable.operate.TableSchemaBean;

import java.util.ArrayList;
import java.util.List;

import org.fgdbapi.thindriver.xml.Field;

/**
 * Writes the Esri table definition XML (a DETableInfo, or a DEFeatureClassInfo when a geometry field
 * is present) that Geodatabase.createTable takes, from a TableSchemaBean's columns in order.
 */
public class FGDBTableBuilder {
    private final TableSchemaBean tableSchemaBean;
    private final List<Field> fields = new ArrayList<>();

    public FGDBTableBuilder(TableSchemaBean tableSchemaBean) {
        this.tableSchemaBean = tableSchemaBean;
    }

    public void addField(Field field) {
        // Called back by FGDBFieldRefDialect.createField for every column handled.
        fields.add(field);
    }

    public String buildCreateTableXML() {
        // The fields list is only appended to, so a second call on the same builder would emit
        // every field twice. Call it once per builder.
        for (IColumn column : tableSchemaBean.getColumnMap().values()) {
            FGDBFieldRefDialect.INSTANCE.createField(this, (ColumnBean) column);
        }
        Field oid = null;
        Field shape = null;
        StringBuilder fieldsXml = new StringBuilder();
        for (Field field : fields) {
            // If several fields are serial or geometry, the last one seen becomes the OID or shape
            // named in the header.
            if (FGDBDialect.KEY_WORD_SERIAL.equals(field.getType())) {
                oid = field;
            } else if (FGDBDialect.KEY__WORD_GEOMETRY.equals(field.getType())) {
                shape = field;
            }
            fieldsXml.append("<Field xsi:type=\"esri:Field\">").append(element("Name", field.getName()))
                    .append(element("Type", field.getType())).append(element("IsNullable", field.isIsNullable()))
                    .append(element("Length", field.getLength())).append(element("AliasName", field.getAliasName()));
            // The shape was set just above in this same pass, so only a geometry field gets a
            // GeometryDef.
            if (field == shape) {
                fieldsXml.append("<GeometryDef xsi:type=\"esri:GeometryDef\">")
                        .append(element("GeometryType", field.getGeometryType()));
                if (field.getWkid() != null) {
                    fieldsXml.append("<SpatialReference>").append(element("WKID", field.getWkid())).append("</SpatialReference>");
                }
                fieldsXml.append("</GeometryDef>");
            }
            fieldsXml.append("</Field>");
        }
        String name = tableSchemaBean.getTableName();
        // With a table named roads the catalog path is \roads. A shape field switches both the
        // element type and the dataset type to the feature class forms.
        StringBuilder xml = new StringBuilder("<esri:DataElement xmlns:esri=\"http://www.esri.com/schemas/ArcGIS/10.1\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"esri:")
                .append(shape == null ? "DETableInfo\">" : "DEFeatureClassInfo\">")
                .append(element("CatalogPath", "\\" + name)).append(element("Name", name))
                .append(element("DatasetType", shape == null ? "esriDTTable" : "esriDTFeatureClass"))
                .append(element("HasOID", oid != null)).append(element("OIDFieldName", oid == null ? null : oid.getName()))
                .append("<Fields xsi:type=\"esri:Fields\"><FieldArray xsi:type=\"esri:ArrayOfField\">").append(fieldsXml)
                .append("</FieldArray></Fields>");
        // ShapeType repeats the shape field's esriGeometry name, so the geometry type appears in
        // both places.
        if (shape != null) {
            xml.append(element("ShapeType", shape.getGeometryType())).append(element("ShapeFieldName", shape.getName()));
        }
        return xml.append("</esri:DataElement>").toString();
    }

    private static String element(String tag, Object value) {
        // Null values produce no element, which is how optional parts such as Length or WKID are
        // omitted.
        if (value == null) {
            return "";
        }
        // The ampersand is replaced first so the entities added next are not escaped again. For
        // example a<b becomes a&lt;b, not a&amp;lt;b.
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + tag + ">" + text + "</" + tag + ">";
    }
}
