/*
 * Read shell for a file geodatabase, using GDAL's OpenFileGDB driver.
 */
package com.gartalix.resources.datasource.ogr.shell.read;

public  class FGDBOgrReadShell extends FileOgrReadShell {
    @Override
    public void close() {
        ds.FlushCache();
        ds.delete();
    }
    public FGDBOgrReadShell(String file) {
        super(file);
        driverName = "OpenFileGDB";

        try {
            // Any initialisation failure becomes an unchecked exception that keeps its cause, so
            // the constructor either returns or throws.
            tryInit();
        } catch (Exception e) {
            throw new RuntimeException("GDAL初始化失败: " + e.getMessage(), e);
        }


    }
}
