/*
 * Describes one raster file as a pair of data source id and file name, plus no-data values,
 * bounding box and pyramid flag read from the file. The two-argument constructor makes the name
 * absolute against the source directory and then calls init. init checks the file through the data
 * source and takes the attributes from a shell fetched via RasterImageConnection, so a path
 * already opened is reused rather than read again. Equality and hashing use only the id and name,
 * so the cached attributes never affect matching.
 */
package com.gartalix.resources;

import com.alibaba.fastjson.JSON;
import com.gartalix.resources.datasource.raster.RasterDataSource;
import com.gartalix.resources.image.raster.RasterImageConnection;
import com.gartalix.resources.image.raster.RasterImageGDALShell;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Image 类，描述地理信息数据的影像参数
 * （1）dataSourceId与fileName描述影像文件的唯一性
 * （2）bbox，noDataValue，hasPyramid为影像文件的固定参数
 * （3）advancedAttributes为高级属性
 */
public class Image {
    /**
     * 栅格数据源服务Id
     */
    private String dataSourceId;
    /**
     * 影像文件名称，若为相对路径，则path会自动补齐
     */
    private String fileName;
    /**
     * 数据NoDataValue
     */
    private Double[] noDataValue;
    /**
     * BoundingBox
     */
    private Double[] bbox;
    /**
     * 是否含有金字塔
     */
    private Boolean hasPyramid;
    /**
     * 影像高级属性
     */
    private Map<Object, Object> advancedAttributes;

    public Image() {

    }

    /**
     * The stored fileName is the resolved path, which is also the pool key. Under a source at
     * /data/img, 'a.tif' and '/data/img/a.tif' therefore open the same entry.
     */
    public Image(RasterDataSource rds, String filePath) {
        this.dataSourceId = rds.getId();
        this.fileName = rds.getAbsoluteFilePath(filePath);
        init(rds);
    }

    /**
     * fileName must be set before calling, since it is checked and opened as is. A missing file,
     * or one resolving outside the source directory, throws, and the shell that is opened stays in
     * the pool afterwards.
     */
    public void init(RasterDataSource rds) {
        if (!rds.hasRasterFile(this.fileName)) {
            throw new RuntimeException(StringUtils.join(new String[]{"数据源 ", dataSourceId, " 中未找到影像文件 ", fileName}));
        }
        RasterImageConnection imageConnection = new RasterImageConnection(fileName);
        RasterImageGDALShell shell = imageConnection.getRasterImageGDALShell();
        this.setHasPyramid(shell.hasPyramid());
        this.setNoDataValue(shell.getNoDataValue());
        this.setBbox(shell.bbox());
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Double[] getNoDataValue() {
        return noDataValue;
    }

    public void setNoDataValue(Double[] noDataValue) {
        this.noDataValue = noDataValue;
    }

    public Double[] getBbox() {
        return bbox;
    }

    public void setBbox(Double[] bbox) {
        this.bbox = bbox;
    }

    public Boolean getHasPyramid() {
        return hasPyramid;
    }

    public void setHasPyramid(Boolean hasPyramid) {
        this.hasPyramid = hasPyramid;
    }

    public Map<Object, Object> getAdvancedAttributes() {
        return advancedAttributes;
    }

    public void setAdvancedAttributes(Map<Object, Object> advancedAttributes) {
        this.advancedAttributes = advancedAttributes;
    }

    /**
     * True when either identifying field is null, empty or whitespace, whatever the other
     * attributes hold.
     */
    public boolean empty() {
        return StringUtils.isBlank(this.dataSourceId) || StringUtils.isBlank(this.fileName);
    }

    public String toJson() {
        return JSON.toJSON(this).toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Image that = (Image) obj;
        return new EqualsBuilder()
                .append(this.dataSourceId, that.getDataSourceId())
                .append(this.fileName, that.getFileName())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(dataSourceId).append(fileName).toHashCode();
    }
}
