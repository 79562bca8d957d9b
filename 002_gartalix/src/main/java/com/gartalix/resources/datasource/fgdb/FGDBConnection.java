/*
 * Holds a file path and hands out that file's per-thread GDAL and ESRI shells from the shared
 * GDBPool.
 */
package com.gartalix.resources.datasource.fgdb;

public class FGDBConnection {

    String filePath;
    public FGDBConnection(String filePath) {

        this.filePath=filePath;
    }

    public FGDB_GDALShell getGDALShell() {
        return GDBPool.getPool().getFGDB_GDALShell(filePath);
    }
    public FGDB_ESRIShell getESRIShell(){
        return GDBPool.getPool().getFGDB_ESRIShell(filePath);
    }
}
