/*
 * Builds five small rasters with GDAL in a temporary folder, then checks what Image and
 * RasterImageGDALShell read from them. files() runs once before all tests, and every test reads
 * its files through the shared rds, so each file must be written and closed there before any test
 * opens it. Each raster is 10 x 8 pixels of 0.5 from (100, 40), so its bbox is minX 100, minY 40 -
 * 8 * 0.5 = 36, maxX 100 + 10 * 0.5 = 105 and maxY 40.
 */
package com.gartalix.resources;

import com.alibaba.fastjson.JSONObject;
import com.gartalix.resources.datasource.raster.RasterDataSource;
import com.gartalix.resources.image.raster.RasterImageConnection;
import com.gartalix.resources.image.raster.RasterImageGDALShell;
import com.gartalix.spatial.grid.Constants;
import com.gartalix.thindriver.gdal.GDALInitializer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * GeoTIFFs and an .img made here with GDAL, 10 x 8 pixels of size 0.5 from (100, 40), read as images.
 */
class ImageTest {
    static RasterDataSource rds;

    /**
     * A raster with the given bands and type; epsg 0 leaves it without a spatial reference.
     */
    static Dataset make(String driver, String name, int bands, int type, int epsg) {
        // The file goes inside the data source's folder, so tests can open it by name alone.
        Dataset ds = gdal.GetDriverByName(driver).Create(new File(rds.getPath(), name).getPath(), 10, 8, bands, type);
        // The negative y size makes rows run down from the top edge at y = 40.
        ds.SetGeoTransform(new double[]{100, 0.5, 0, 40, 0, -0.5});
        if (epsg != 0) {
            SpatialReference srs = new SpatialReference();
            srs.ImportFromEPSG(epsg);
            ds.SetProjection(srs.ExportToWkt());
        }
        return ds;
    }

    @BeforeAll
    static void files() throws Exception {
        // GDAL's drivers must be registered before GetDriverByName can find GTiff or HFA.
        GDALInitializer.initLibraries();
        rds = new RasterDataSource(Files.createTempDirectory("rasters").toString());
        Dataset pyramid = make("GTiff", "pyramid.tif", 1, gdalconstConstants.GDT_Byte, 4326);
        pyramid.GetRasterBand(1).SetNoDataValue(255);
        // One overview level at factor 2 (5 x 4 pixels) is what the pyramid check finds; delete()
        // then closes the dataset so the overview and the no-data value reach the file.
        pyramid.BuildOverviews("NEAREST", new int[]{2});
        pyramid.delete();
        make("GTiff", "two.TIF", 2, gdalconstConstants.GDT_Int32, 3857).delete();
        // Only band 2 gets no-data 7, so band 1's entry in getNoDataValue is null.
        Dataset img = make("HFA", "two.img", 2, gdalconstConstants.GDT_UInt16, 4490);
        img.GetRasterBand(2).SetNoDataValue(7);
        img.delete();
        make("GTiff", "nosrs.tif", 1, gdalconstConstants.GDT_Byte, 0).delete();
        make("GTiff", "float.tif", 1, gdalconstConstants.GDT_Float32, 4326).delete();
    }

    static RasterImageGDALShell shell(String name) {
        return new RasterImageConnection(rds.getAbsoluteFilePath(name)).getRasterImageGDALShell();
    }

    @Test
    void imageReadsPyramidNoDataAndBbox() {
        Image image = new Image(rds, "pyramid.tif");
        assertEquals(rds.getId(), image.getDataSourceId());
        assertTrue(image.getHasPyramid());
        assertArrayEquals(new Double[]{255.0}, image.getNoDataValue());
        assertArrayEquals(new Double[]{100.0, 36.0, 105.0, 40.0}, image.getBbox());
        JSONObject json = JSONObject.parseObject(image.toJson());
        assertEquals(image.getFileName(), json.getString("fileName"));
        assertTrue(json.getBoolean("hasPyramid"));
        assertEquals(105.0, json.getJSONArray("bbox").getDoubleValue(2));

        Image two = new Image(rds, "two.img");
        assertFalse(two.getHasPyramid());
        assertArrayEquals(new Double[]{null, 7.0}, two.getNoDataValue());
    }

    @Test
    void imageOfRelativeSourceAndName() throws Exception {
        // The path is relative to the working directory, under its target folder, which must
        // already exist.
        Path relative = Files.createTempDirectory(Paths.get("target"), "relative");
        Files.copy(Paths.get(rds.getPath(), "pyramid.tif"), relative.resolve("pyramid.tif"));
        Image image = new Image(new RasterDataSource(relative.toString()), "pyramid.tif");
        assertArrayEquals(new Double[]{100.0, 36.0, 105.0, 40.0}, image.getBbox());
    }

    @Test
    void missingImageFails() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> new Image(rds, "missing.tif"));
        assertTrue(e.getMessage().contains("missing.tif"), e.getMessage());
    }

    @Test
    void shellGivesReferenceUnitTypeAndBands() {
        RasterImageGDALShell geographic = shell("pyramid.tif");
        assertEquals("4326", geographic.getSrid());
        assertTrue(geographic.getProjection().contains("WGS 84"));
        assertEquals(Constants.GRID_UNIT.degree, geographic.getUnitType());
        // GDAL's Byte maps to TypeShort, Int32 and UInt16 map to TypeInteger, and Float32 maps to
        // TypeDouble.
        assertEquals("TypeShort", geographic.getDataType());
        assertEquals(1, geographic.getBandCount());

        RasterImageGDALShell projected = shell("two.TIF");
        assertEquals("3857", projected.getSrid());
        assertEquals(Constants.GRID_UNIT.meter, projected.getUnitType());
        assertEquals("TypeInteger", projected.getDataType());
        assertEquals(2, projected.getBandCount());

        RasterImageGDALShell img = shell("two.img");
        // EPSG 4490 is geographic, so the .img is in degrees like 4326, while 3857 is in meters.
        assertEquals(Constants.GRID_UNIT.degree, img.getUnitType());
        assertEquals("TypeInteger", img.getDataType());
        assertEquals("TypeDouble", shell("float.tif").getDataType());
    }

    @Test
    void fileWithoutReferenceFails() {
        // nosrs.tif was made with epsg 0, so it carries no projection for the connection to read.
        RuntimeException e = assertThrows(RuntimeException.class, () -> shell("nosrs.tif"));
        assertTrue(e.getMessage().contains("空间参考信息缺失"), e.getMessage());
    }

    @Test
    void otherSuffixFails() {
        // two.png is never created; the expected message names the accepted img and tiff suffixes.
        RuntimeException e = assertThrows(RuntimeException.class, () -> shell("two.png"));
        assertTrue(e.getMessage().contains("img、tiff"), e.getMessage());
    }
}
