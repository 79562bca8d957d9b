/*
 * Holds a file path and returns the pooled GDAL shell for it, opening and loading the file only on
 * first request.
 */
package com.gartalix.resources.image.raster;

/**
 * RasterImageConnection 实现：
 *  通过影像池获取文件对应的 GDAL 封装对象
 */
public class RasterImageConnection {
    private String filePath;
    public RasterImageConnection(String filePath) {
        this.filePath = filePath;
    }

    public RasterImageGDALShell getRasterImageGDALShell() {
        return RasterImagePool.getPool().getRasterImageGDALShell(this.filePath);
    }
}
