package org.fgdbapi.thindriver.swig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

/**
 * STAND-IN for the FileGDB API (see FGDBLibrariesInitializer): a table is a GDAL layer. Attribute
 * indexes are built with OGR SQL (CREATE INDEX), failing with GDAL's message when GDAL refuses; GDAL
 * can't list or drop indexes, so the Esri index XML of each one built is also recorded in a file next
 * to the tables ("&lt;table&gt;.indexes" in the .gdb folder).
 */
public class Table {
    final Geodatabase geodatabase;
    final Layer layer;

    Table(Geodatabase geodatabase, Layer layer) {
        this.geodatabase = geodatabase;
        this.layer = layer;
    }

    public Row createRowObject() {
        return new Row(new Feature(layer.GetLayerDefn()));
    }

    public void insertRow(Row row) {
        if (layer.CreateFeature(row.feature) != 0) {
            throw new RuntimeException("insert failed on " + layer.GetName());
        }
    }

    /** The rows matching where (all when it is empty); the fields and recycling are not looked at. */
    public EnumRows search(String fields, String where, boolean recycling) {
        layer.SetAttributeFilter(where == null || where.isEmpty() ? null : where);
        layer.ResetReading();
        return new EnumRows(layer);
    }

    public void deleteRow(Row row) {
        layer.DeleteFeature(row.feature.GetFID());
    }

    public void setWriteLock() {
    }

    public void freeWriteLock() {
    }

    /** The index definitions as Esri index XML. */
    public List<String> getIndexes() throws IOException {
        List<String> list = new ArrayList<>();
        for (Object xml : indexes().values()) {
            list.add((String) xml);
        }
        return list;
    }

    public void AddIndex(IndexDef indexDef) throws IOException {
        StringBuilder xml = new StringBuilder("<esri:Index xmlns:esri=\"http://www.esri.com/schemas/ArcGIS/10.1\"><Name>")
                .append(indexDef.name).append("</Name><IsUnique>").append(indexDef.unique)
                .append("</IsUnique><Fields><FieldArray>");
        for (String field : indexDef.fields.split(",")) {
            field = field.trim();
            if (field.equals(layer.GetGeometryColumn())) {
                xml.append(field(field, "esriFieldTypeGeometry"));
            } else if (field.equals(layer.GetFIDColumn())) {
                xml.append(field(field, "esriFieldTypeOID"));
            } else {
                int i = layer.GetLayerDefn().GetFieldIndex(field);
                if (i < 0) {
                    throw new RuntimeException("field not found " + field);
                }
                FieldDefn defn = layer.GetLayerDefn().GetFieldDefn(i);
                xml.append(field(field, esriType(defn.GetFieldType())));
                // GDAL reads a reopened table's indexes only for an attribute filter; unread, CREATE INDEX
                // rewrites the table's index list with the new index alone and the others are lost
                layer.SetAttributeFilter(field + " IS NULL");
                layer.SetAttributeFilter(null);
                gdal.ErrorReset();
                geodatabase.ds.ExecuteSQL("CREATE INDEX " + indexDef.name + " ON " + layer.GetName() + "(" + field + ")");
                if (gdal.GetLastErrorType() >= gdalconst.CE_Failure) {
                    throw new RuntimeException(gdal.GetLastErrorMsg());
                }
            }
        }
        // GDAL writes the table's index list to the .gdb only on a sync
        layer.SyncToDisk();
        Properties indexes = indexes();
        indexes.setProperty(indexDef.name, xml.append("</FieldArray></Fields></esri:Index>").toString());
        store(indexes);
    }

    public void DeleteIndex(String indexName) throws IOException {
        Properties indexes = indexes();
        if (indexes.remove(indexName) == null) {
            throw new RuntimeException("index not found " + indexName);
        }
        store(indexes);
    }

    public void delete() {
    }

    private static String field(String name, String type) {
        return "<Field><Name>" + name + "</Name><Type>" + type + "</Type></Field>";
    }

    static String indexFile(Geodatabase geodatabase, String table) {
        return geodatabase.path + File.separator + table + ".indexes";
    }

    private Properties indexes() throws IOException {
        Properties indexes = new Properties();
        File file = new File(indexFile(geodatabase, layer.GetName()));
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                indexes.load(in);
            }
        }
        return indexes;
    }

    private void store(Properties indexes) throws IOException {
        try (OutputStream out = new FileOutputStream(indexFile(geodatabase, layer.GetName()))) {
            indexes.store(out, null);
        }
    }

    /** OGR field type of an esriFieldType, -1 for the OID and geometry fields. */
    static int fieldType(String esriType) {
        switch (esriType) {
            case "esriFieldTypeSmallInteger":
            case "esriFieldTypeInteger":
                return ogr.OFTInteger;
            case "esriFieldTypeSingle":
            case "esriFieldTypeDouble":
                return ogr.OFTReal;
            case "esriFieldTypeDate":
                return ogr.OFTDateTime;
            case "esriFieldTypeBlob":
                return ogr.OFTBinary;
            case "esriFieldTypeOID":
            case "esriFieldTypeGeometry":
                return -1;
            default:
                return ogr.OFTString;
        }
    }

    static String esriType(int ogrType) {
        if (ogrType == ogr.OFTInteger) return "esriFieldTypeInteger";
        if (ogrType == ogr.OFTReal) return "esriFieldTypeDouble";
        if (ogrType == ogr.OFTDateTime || ogrType == ogr.OFTDate) return "esriFieldTypeDate";
        if (ogrType == ogr.OFTBinary) return "esriFieldTypeBlob";
        return "esriFieldTypeString";
    }

    static int geometryType(String esriGeometryType) {
        switch (String.valueOf(esriGeometryType)) {
            case "esriGeometryPoint":
                return ogr.wkbPoint;
            case "esriGeometryMultipoint":
                return ogr.wkbMultiPoint;
            case "esriGeometryPolyline":
                return ogr.wkbMultiLineString;
            case "esriGeometryPolygon":
                return ogr.wkbMultiPolygon;
            default:
                return ogr.wkbUnknown;
        }
    }
}
