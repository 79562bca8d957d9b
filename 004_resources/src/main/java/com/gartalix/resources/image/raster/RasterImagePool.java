/*
 * Caches one loaded GDAL shell per file path string in a static map, reached through a single
 * shared instance. Lookups read the map without locking. On a miss, the synchronized create method
 * checks the map again, so concurrent first requests load a file once.
 */
package com.gartalix.resources.image.raster;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RasterImagePool 实现：
 *  （1）打开文件对象，并维持引用；
 *  （2）关闭文件对象引用；
 *  （3）获取文件句柄；
 */
class RasterImagePool {
    static RasterImagePool RASTER_POOL = new RasterImagePool();

    public static RasterImagePool getPool() {
        return RASTER_POOL;
    }
    static ConcurrentHashMap<String, RasterImageGDALShell> rasterImagePool = new ConcurrentHashMap<>();


    /**
     * Removes the entry before closing it; an unknown path does nothing.
     */
    synchronized void close(String file) {
        RasterImageGDALShell gdalShell = rasterImagePool.get(file);
        rasterImagePool.remove(file);
        if(gdalShell != null) {
            gdalShell.close();
        }
    }

    RasterImageGDALShell getRasterImageGDALShell(String file) {
        RasterImageGDALShell shell = rasterImagePool.get(file);
        if(shell == null) {
            // A failed load caches nothing, so the next request tries again.
            try {
                shell = createRasterImageGDALShell(file);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return shell;
    }

    synchronized RasterImageGDALShell createRasterImageGDALShell(String file) throws IOException {
        RasterImageGDALShell shell = rasterImagePool.get(file);
        if(shell != null) {
            return shell;
        }
        shell = new RasterImageGDALShell(file);
        shell.load();
        rasterImagePool.put(file, shell);
        return shell;
    }
}
