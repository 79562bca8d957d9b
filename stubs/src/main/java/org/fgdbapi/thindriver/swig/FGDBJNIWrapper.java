package org.fgdbapi.thindriver.swig;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;

/**
 * STAND-IN for the FileGDB API (see FGDBLibrariesInitializer): creates, opens and closes
 * geodatabases with GDAL's OpenFileGDB driver.
 */
public class FGDBJNIWrapper {

    public static void createGeodatabase(String path) {
        DataSource ds = ogr.GetDriverByName("OpenFileGDB").CreateDataSource(path);
        if (ds == null) {
            throw new RuntimeException("cannot create geodatabase " + path);
        }
        ds.delete();
    }

    public static Geodatabase openGeodatabase(String path) {
        DataSource ds = ogr.GetDriverByName("OpenFileGDB").Open(path, 1);
        if (ds == null) {
            throw new RuntimeException("cannot open geodatabase " + path);
        }
        return new Geodatabase(path, ds);
    }

    /**
     * Only flushes; the geodatabase stays open, unlike the API's, which closes it.
     */
    public static void CloseGeodatabase(Geodatabase geodatabase) {
        geodatabase.ds.FlushCache();
    }
}
