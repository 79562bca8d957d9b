package org.fgdbapi.thindriver.swig;

import java.util.Calendar;
import java.util.Date;

import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;

/**
 * STAND-IN for the FileGDB API (see FGDBLibrariesInitializer): a row is a GDAL feature, its values
 * set by field name. Unlike the API, which takes an Esri shape buffer, setGeometry takes a GDAL
 * geometry.
 */
public class Row {
    final Feature feature;

    Row(Feature feature) {
        this.feature = feature;
    }

    /** A field that is no attribute field (the geometry) stays unset, which is null. */
    public void setNull(String field) {
        int index = feature.GetFieldIndex(field);
        if (index >= 0) {
            feature.SetFieldNull(index);
        }
    }

    public void setString(String field, String value) {
        feature.SetField(field, value);
    }

    public void setInteger(String field, int value) {
        feature.SetField(field, value);
    }

    public void setDouble(String field, double value) {
        feature.SetField(field, value);
    }

    public void setDate(String field, Date value) {
        Calendar c = Calendar.getInstance();
        c.setTime(value);
        feature.SetField(field, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0);
    }

    public void setBinary(String field, byte[] value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02X", b));
        }
        feature.SetFieldBinaryFromHexString(field, hex.toString());
    }

    public void setGeometry(Geometry geometry) {
        feature.SetGeometry(geometry);
    }

    public int getOid() {
        return (int) feature.GetFID();
    }

    public void delete() {
        feature.delete();
    }
}
