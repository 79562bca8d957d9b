package org.fgdbapi.thindriver.swig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the FileGDB API (see FGDBLibrariesInitializer): a geodatabase opened for update with
 * GDAL's OpenFileGDB driver. Tables are its layers, named by path ("\roads").
 */
public class Geodatabase {
    final String path;
    final DataSource ds;

    Geodatabase(String path, DataSource ds) {
        this.path = path;
        this.ds = ds;
    }

    private static String name(String tablePath) {
        return tablePath.startsWith("\\") ? tablePath.substring(1) : tablePath;
    }

    /** Fails on a table that doesn't exist, as the API does. */
    public Table openTable(String tablePath) {
        Layer layer = ds.GetLayerByName(name(tablePath));
        if (layer == null) {
            throw new RuntimeException("table not found " + tablePath);
        }
        return new Table(this, layer);
    }

    public void closeTable(Table table) {
        table.layer.SyncToDisk();
        ds.FlushCache();
    }

    /**
     * Creates the table an Esri DETable/DEFeatureClass XML describes: its Name, the Field elements
     * (Name, Type esriFieldType*, IsNullable, Length, AliasName; the geometry field's GeometryDef with
     * GeometryType and SpatialReference/WKID), with the OID field as FID. A feature class also gets
     * the spatial index the API makes (FDO_ + shape field).
     */
    public void createTable(String xml, String parent) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        String tableName = text(root, "Name");
        NodeList fields = root.getElementsByTagName("Field");
        Vector<String> options = new Vector<>();
        SpatialReference srs = null;
        int geomType = ogr.wkbNone;
        String shape = null;
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            String type = text(field, "Type");
            if ("esriFieldTypeOID".equals(type)) {
                options.add("FID=" + text(field, "Name"));
            } else if ("esriFieldTypeGeometry".equals(type)) {
                shape = text(field, "Name");
                options.add("GEOMETRY_NAME=" + shape);
                geomType = Table.geometryType(text(field, "GeometryType"));
                String wkid = text(field, "WKID");
                if (wkid != null) {
                    srs = new SpatialReference();
                    srs.ImportFromEPSG(Integer.parseInt(wkid));
                }
            }
        }
        Layer layer = ds.CreateLayer(tableName, srs, geomType, options);
        if (layer == null) {
            throw new RuntimeException("cannot create table " + tableName);
        }
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            String type = text(field, "Type");
            int ogrType = Table.fieldType(type);
            if (ogrType < 0) {
                continue;
            }
            FieldDefn defn = new FieldDefn(text(field, "Name"), ogrType);
            if ("esriFieldTypeSmallInteger".equals(type)) {
                defn.SetSubType(ogr.OFSTInt16);
            } else if ("esriFieldTypeSingle".equals(type)) {
                defn.SetSubType(ogr.OFSTFloat32);
            }
            String length = text(field, "Length");
            if (length != null && ogrType == ogr.OFTString) {
                defn.SetWidth(Integer.parseInt(length));
            }
            defn.SetNullable("false".equals(text(field, "IsNullable")) ? 0 : 1);
            if (text(field, "AliasName") != null) {
                defn.SetAlternativeName(text(field, "AliasName"));
            }
            layer.CreateField(defn);
        }
        layer.SyncToDisk();
        if (shape != null) {
            new Table(this, layer).AddIndex(new IndexDef("FDO_" + shape, shape, false));
        }
    }

    /** Deletes a table (the type is not looked at) with the indexes recorded for it. */
    public void Delete(String tablePath, String type) {
        for (int i = 0; i < ds.GetLayerCount(); i++) {
            if (ds.GetLayer(i).GetName().equals(name(tablePath))) {
                ds.DeleteLayer(i);
                new File(Table.indexFile(this, name(tablePath))).delete();
                return;
            }
        }
    }

    public void delete() {
        ds.delete();
    }

    static String text(Element element, String tag) {
        NodeList list = element.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }
}
