/*
 * Wraps one GDAL Dataset opened read-only from an img, tif or tiff file. The constructor only
 * checks the suffix and initializes the GDAL libraries, and the dataset stays null until load.
 * Every accessor that reads ds or reference therefore needs a successful load first, which the
 * pool performs before caching. load validates the bands and the spatial reference, releasing the
 * dataset on failure, then caches the srid, a band-1 type label and per-band no-data values. The
 * other accessors query the open dataset on each call.
 */
package com.gartalix.resources.image.raster;

import com.gartalix.resources.RasterConstants;
import com.gartalix.spatial.grid.Constants;
import com.gartalix.thindriver.gdal.GDALInitializer;

import java.io.IOException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.osr.SpatialReference;

/**
 * RasterImageGDALShell 实现：
 *  （1）打开文件对象；
 *  （2）关闭文件对象；
 *  （3）获取文件属性;
 */
public class RasterImageGDALShell {
    private String file;
    private Dataset ds;
    private Constants.GRID_UNIT unitType;
    private SpatialReference reference;
    private String dataType;
    private Double[] noDataValue;
    private String srid;

    /**
     * Any exception while initializing the libraries is rethrown as a RuntimeException with a
     * fixed message.
     */
    public RasterImageGDALShell(String file){
        if(!isRasterFile(file)) {
            throw new RuntimeException(StringUtils.join(new String[]{file, " 文件不是合格的影像文件，仅支持后缀为img、tiff的文件"}));
        }
        this.file = file;
        try {
            tryInit();
        } catch (Exception e) {
            throw new RuntimeException("GDAL初始化失败");
        }
    }

    /**
     * 'x.tiff' yields 'tiff' and passes, while 'x.png' yields 'png' and is rejected.
     */
    private boolean isRasterFile(String file) {
        String suffix = file.substring(file.lastIndexOf(".") + 1);
        return EnumUtils.isValidEnumIgnoreCase(RasterConstants.RASTER_FILE_SUFFIX.class, suffix);
    }

    private void tryInit() throws Exception {
        GDALInitializer.initLibraries();
    }

    public synchronized void load() throws IOException {
        // 打开数据
        this.ds = gdal.Open(file, gdalconstConstants.GA_ReadOnly);
        // A dataset with no bands is deleted before throwing, so the native handle is not kept.
        if (this.ds == null || this.ds.getRasterCount() == 0) {
            if (this.ds != null) this.ds.delete();
            throw new IOException(StringUtils.join(new String[]{"文件 ", this.file, " 不存在或不是合法的栅格文件格式"}));
        }
        // 获取空间参考
        this.reference = this.ds.GetSpatialRef();
        if (reference == null) {
            this.ds.delete();
            throw new IOException(StringUtils.join(new String[]{"文件 ", this.file, " 空间参考信息缺失"}));
        }
        // Reads the code from the root AUTHORITY node. For WKT ending AUTHORITY["EPSG","4326"],
        // index 0 is EPSG and index 1 gives 4326.
        this.srid = this.reference.GetAttrValue("AUTHORITY", 1);
        // 获取数据类型
        this.setDataType();
        // 获取空值
        int bandCount = getBandCount();
        // GDAL numbers bands from 1, so band i fills slot i-1. Each band writes its value into a
        // one-element array whose first entry is then copied over.
        noDataValue = new Double[bandCount];
        for (int i = 1; i <= bandCount; i++) {
            Double[] nv = new Double[1];
            ds.GetRasterBand(i).GetNoDataValue(nv);
            noDataValue[i-1] = nv[0];
        }
    }

    /**
     * Flushes cached data before freeing the native dataset. This requires a prior load, and
     * afterwards ds must not be used until load runs again.
     */
    public void close() {
        this.ds.FlushCache();
        this.ds.delete();
    }

    public void reload() throws IOException {
        this.close();
        this.load();
    }

    public Dataset getDataset(){
        return this.ds;
    }

    public String getProjection() {
        return this.ds.GetProjection();
    }

    /**
     * Only band 1's type is read; any type name not listed (the complex types) yields TypeUnknown.
     */
    private void setDataType() {
        // GDAL names the types without the GDT_ prefix ("Byte"), so it is put back for the cases below.
        String dType = "GDT_" + gdal.GetDataTypeName(ds.GetRasterBand(1).getDataType());
        // For example, Byte becomes GDT_Byte and maps to TypeShort, while UInt32 maps to
        // TypeDouble.
        switch (dType) {
            case "GDT_Byte":
            case "GDT_Int16":
                dataType = "TypeShort";
                break;
            case "GDT_UInt16":
            case "GDT_Int32":
                dataType = "TypeInteger";
                break;
            case "GDT_Int64":
                dataType = "TypeLong";
                break;
            case "GDT_UInt32":
            case "GDT_UInt64":
            case "GDT_Float32":
            case "GDT_Float64":
                dataType = "TypeDouble";
                break;
            default:
                dataType = "TypeUnknown";
                break;
        }
    }

    public String getDataType() {
        return dataType;
    }

    public int getBandCount() {
        return this.ds.GetRasterCount();
    }

    public boolean hasPyramid() {
        // Only band 1's overview count is checked.
        return this.ds.GetRasterBand(1).GetOverviewCount() != 0;
    }

    public Constants.GRID_UNIT getUnitType() {
        // Recomputed on each call: IsGeographic returns 1 for a geographic system, giving degree
        // units, and any other result gives meter.
        if(reference.IsGeographic() == 1) {
            unitType = Constants.GRID_UNIT.degree;
        } else {
            unitType = Constants.GRID_UNIT.meter;
        }
        return unitType;
    }
    public String getSrid() {
        return srid;
    }

    public void setSrid(String srid) {
        this.srid = srid;
    }

    /**
     * Returns [left, bottom, right, top] from the geotransform, ignoring its rotation terms. For
     * transform {100, 0.5, 0, 50, 0, -0.5} with 200 columns and 100 rows, right is 100 + 200*0.5 =
     * 200 and bottom is 50 + 100*-0.5 = 0, giving [100, 0, 200, 50].
     */
    public Double[] bbox() {
        Double[] bbox = new Double[4];
        // geo left top
        double[] transform = ds.GetGeoTransform();
        if (ArrayUtils.isEmpty(transform)) {
            throw new RuntimeException("无仿射矩阵信息（六参数信息），无法解析bbox");
        }
        bbox[0] = transform[0];
        bbox[3] = transform[3];
        // pixel resolution
        double pixelWidth = transform[1];
        double pixelHeight = transform[5];

        int cols = ds.GetRasterXSize();
        int rows = ds.GetRasterYSize();
        // geo right bottom
        bbox[2] = bbox[0] + cols * pixelWidth;
        bbox[1] = bbox[3] + rows * pixelHeight;
        return bbox;
    }

    public void setNoDataValue(Double[] nv) {
        this.noDataValue = nv;
    }

    public Double[] getNoDataValue() {
        return noDataValue;
    }
}
