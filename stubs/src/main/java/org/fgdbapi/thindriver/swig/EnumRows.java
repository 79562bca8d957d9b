package org.fgdbapi.thindriver.swig;

import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;

/**
 * STAND-IN for the FileGDB API (see FGDBLibrariesInitializer): the rows a search found, read from
 * the filtered GDAL layer.
 */
public class EnumRows {
    private final Layer layer;

    EnumRows(Layer layer) {
        this.layer = layer;
    }

    /** The next row, or null after the last one. */
    public Row next() {
        Feature feature = layer.GetNextFeature();
        return feature == null ? null : new Row(feature);
    }

    public void delete() {
        layer.SetAttributeFilter(null);
    }
}
