/*
 * Represents an existing local directory of raster files, tagged with an ip that defaults to the
 * loopback address. Each public constructor checks the directory first and then sets the id, which
 * by default is the path's name components joined with '|'. File-level methods resolve a name with
 * getAbsoluteFilePath and act only when isWithinPath confirms the normalized result lies under the
 * directory. toString and mark include the id, while equals and hashCode use type, ip and path
 * instead.
 */
package com.gartalix.resources.datasource.raster;

import com.alibaba.fastjson.JSON;
import com.gartalix.commons.util.FileUtil;
import com.gartalix.resources.Constants;
import com.gartalix.resources.RasterConstants;
import com.gartalix.resources.datasource.ADataSource;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datatable.FieldEncoder;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.resources.datatable.operate.TableSchemaBean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 栅格数据源
 */
@ADataSource(name = "raster", types="raster")
public class RasterDataSource implements IDataSource {
    /**
     * Fallback ip whenever none, or a blank one, is given.
     */
    private static final String LOCAL_IP = "127.0.0.1";
    /**
     * 栅格数据源Id，默认由路径各级名称以“|”拼接而成
     */
    private String id;

    private String ip;

    private String path;

    protected String version;

    /**
     * Fixed to raster; it leads the toString key and takes part in equality.
     */
    protected Constants.DATA_SOURCE_TYPE dataSourceType = Constants.DATA_SOURCE_TYPE.raster;

    /**
     * Skips the directory check and leaves id, ip and path null.
     */
    RasterDataSource() {

    }

    @Override
    public <ConnectionPool> ConnectionPool connection() throws Exception {
        return null;
    }

    @Override
    public void resetConnection() {

    }

    @Override
    public void destory() {

    }

    @Override
    public ITableOperator getTableOperator(String tableName) throws Exception {
        return null;
    }

    @Override
    public ITable getTable(String tableName) throws Exception {
        return null;
    }

    @Override
    public ITable getTable(String tableName, FieldEncoder fieldEncoder) throws Exception {
        return null;
    }

    @Override
    public ITable getTable(String tableName, String[] retrieveFields) throws Exception {
        return null;
    }

    @Override
    public String[] tables() {
        return null;
    }

    @Override
    public Boolean hasSchema(String schema) {
        return null;
    }

    @Override
    public Boolean hasTable(String tableName) {
        return null;
    }

    @Override
    public void drop(String tableName) {

    }

    @Override
    public void createTableBySchemaBean(TableSchemaBean tableSchemaBean) {

    }

    @Override
    public ResultSet getSqlQuery(String sql) {
        return null;
    }

    @Override
    public Boolean executeSqlCommand(String sql) {
        return null;
    }

    /**
     * For path /data/img this yields id 'data|img' and ip 127.0.0.1. A blank or non-directory path
     * throws IOException before any field is set.
     */
    public RasterDataSource(String path) throws IOException {
        checkDirectoryPath(path);
        this.path = path;
        this.id = processFileURL(path);
        this.ip = LOCAL_IP;
    }

    public RasterDataSource(String ip, String path) throws IOException {
        checkDirectoryPath(path);
        this.path = path;
        this.id = processFileURL(path);
        if (StringUtils.isBlank(ip)) {
            this.ip = LOCAL_IP;
        } else {
            this.ip = ip;
        }
    }

    /**
     * A blank id falls back to the path-derived one and a blank ip falls back to the loopback
     * address, so only non-blank values are kept as given.
     */
    public RasterDataSource(String id, String ip, String path) throws IOException {
        checkDirectoryPath(path);
        this.path = path;
        if (StringUtils.isBlank(id)) {
            this.id = processFileURL(path);
        } else {
            this.id = id;
        }
        if (StringUtils.isBlank(ip)) {
            this.ip = LOCAL_IP;
        } else {
            this.ip = ip;
        }
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPath() {
        return path;
    }

    /**
     * Neither revalidates the directory nor recomputes the id; testConnection is what checks the
     * new path.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Checks the directory at call time, so it also catches a path changed through setPath or
     * removed since construction.
     */
    @Override
    public void testConnection() throws Exception {
        File f = new File(this.path);
        if (!f.isDirectory()) {
            throw new IOException(StringUtils.join(new String[]{"栅格数据源路径【", path, "】不合法，栅格数据源目录必须为已存在目录"}));
        }
    }

    @Override
    public String toString() {
        return dataSourceType.name() + '_' + ip + '_' + id;
    }

    @Override
    public String mark() {
            return this.toString();
    }

    public String toJson() {
        return JSON.toJSON(this).toString();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return dataSourceType;
    }

    /**
     * Keeps entries whose text after the last dot matches a suffix enum, ignoring case. 'a.TIF'
     * stays, 'a.tif.aux.xml' is dropped as 'xml', and a name with no dot is judged by its whole
     * text. The list from FileUtil.getFiles is filtered in place through Iterator.remove.
     */
    public String[] rasterFiles() {
        List<String> files = FileUtil.getFiles(this.path);
        Iterator<String> fileIterator = files.iterator();
        while (fileIterator.hasNext()) {
            String file = fileIterator.next();
            String suffix = file.substring(file.lastIndexOf(".") + 1);
            if(!EnumUtils.isValidEnumIgnoreCase(RasterConstants.RASTER_FILE_SUFFIX.class, suffix)){
                fileIterator.remove();
            }
        }
        return files.toArray(new String[0]);
    }


    /**
     * 判断影像文件是否位于指定栅格数据源路径下
     *
     * @param fileName 文件路径
     * @return 影像文件未位于指定栅格数据源路径下，则返回false
     */
    public boolean hasRasterFile(String fileName) {
        // Unlike rasterFiles, no suffix is checked here, and Files.exists also accepts a
        // directory.
        String filePath = getAbsoluteFilePath(fileName);
        if (isWithinPath(filePath) && Files.exists(Paths.get(filePath))) {
            return true;
        }
        return false;
    }

    /**
     * A name resolving outside the directory is ignored without error. Otherwise deletion is
     * handed to FileUtil.delFile, with no existence check here.
     */
    public void delete(String fileName) {
        String filePath = getAbsoluteFilePath(fileName);
        if (!isWithinPath(filePath)) {
            return;
        }
        FileUtil.delFile(filePath);
    }

    /**
     * Both sides are made absolute and normalized, so with the directory at /data/img the name
     * '../x.tif' becomes /data/x.tif and fails. startsWith compares whole path components, so
     * /data/imgX/a.tif is not inside /data/img either.
     */
    private boolean isWithinPath(String filePath) {
        Path base = Paths.get(this.path).toAbsolutePath().normalize();
        Path target = Paths.get(filePath).toAbsolutePath().normalize();
        return target.startsWith(base);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * A blank path and a path that is not an existing directory each throw IOException, so no
     * public constructor finishes without an existing directory.
     */
    private void checkDirectoryPath(String path) throws IOException {
        if (StringUtils.isBlank(path)) {
            throw new IOException("栅格数据源路径不允许为空");
        }
        File f = new File(path);
        if (!f.isDirectory()) {
            throw new IOException(StringUtils.join(new String[]{"栅格数据源路径【", path, "】不合法，栅格数据源目录必须为已存在目录"}));
        }
    }

    /**
     * Path.iterator yields only name elements, dropping the root and separators. So /data/img
     * gives 'data|img', and a relative img/tiles gives 'img|tiles'.
     */
    private String processFileURL(String path) {
        Path p = Paths.get(path);
        ArrayList<String> array = new ArrayList();
        Iterator<Path> pathIterator = p.iterator();
        while (pathIterator.hasNext()) {
            array.add(pathIterator.next().toString());
        }
        return String.join("|", array);
    }

    /**
     * 获取栅格文件的绝对路径
     * @param fileName 支持绝对路径拼接以及相对路径拼接(相对于当前数据源的路径)
     * @return 栅格文件的绝对路径
     */
    public String getAbsoluteFilePath(String fileName){
        // Absolute names are returned unchanged; relative ones are joined onto the directory and made
        // absolute but not normalized, so ".." remains until isWithinPath checks it.
        if(new File(fileName).isAbsolute()){
            return fileName;
        }
        // With the directory at /data/img, 'sub/a.tif' becomes /data/img/sub/a.tif. If the
        // directory path is itself relative, the result is resolved against the working directory.
        return Paths.get(this.path, fileName).toAbsolutePath().toString();
    }

    /**
     * The id and version are left out, so two sources on the same ip and path are equal even with
     * different ids, though their toString and mark differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        RasterDataSource that = (RasterDataSource) obj;
        return new EqualsBuilder()
                .append(this.dataSourceType, that.getDataSourceType())
                .append(this.ip, that.getIp())
                .append(this.path, that.getPath())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(dataSourceType).append(ip).append(path).toHashCode();
    }
}
