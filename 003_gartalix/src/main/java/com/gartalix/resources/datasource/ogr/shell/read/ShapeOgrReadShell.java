/*
 * Read shell for shapefiles, using GDAL's ESRI Shapefile driver.
 */
package com.gartalix.resources.datasource.ogr.shell.read;

public class ShapeOgrReadShell extends FileOgrReadShell {
    @Override
    public void close() {
        ds.FlushCache();
        ds.delete();
    }
    public ShapeOgrReadShell(String file) {
        super(file);
        driverName = "ESRI Shapefile";

        try {
            // Initialisation failures become an unchecked exception, so the constructor either
            // returns or throws; the original cause is not attached.
            tryInit();
        } catch (Exception e) {
            throw new RuntimeException("GDAL初始化失败");
        }


    }
}
