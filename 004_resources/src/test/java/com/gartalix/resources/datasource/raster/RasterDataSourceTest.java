/*
 * Checks how RasterDataSource lists, finds and deletes the files of a folder, and how it rejects a
 * path that is not a folder. Each test builds its folder "rasters" in a fresh JUnit temporary
 * directory, which leaves room beside it for a file outside the source.
 */
package com.gartalix.resources.datasource.raster;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A folder of named files (their content doesn't matter here) as a raster data source.
 */
class RasterDataSourceTest {
    @TempDir
    File dir;

    RasterDataSource source(String... names) throws IOException {
        File folder = new File(dir, "rasters");
        folder.mkdir();
        for (String name : names) {
            new File(folder, name).createNewFile();
        }
        return new RasterDataSource(folder.getPath());
    }

    @Test
    void rasterFilesListsOnlyRasterSuffixes() throws Exception {
        // Expected: case does not matter, a bare name "tif" counts, and d.txt and e.tif.bak do
        // not.
        RasterDataSource rds = source("a.tif", "b.TIFF", "c.Img", "d.txt", "tif", "e.tif.bak");
        // A directory named like a raster must not be listed.
        new File(rds.getPath(), "sub.tif").mkdir();
        String[] files = rds.rasterFiles();
        // Sorted because the listing order is not fixed.
        Arrays.sort(files);
        assertArrayEquals(new String[]{"a.tif", "b.TIFF", "c.Img", "tif"}, files);
    }

    @Test
    void hasRasterFileOnlyInsideTheFolder() throws Exception {
        RasterDataSource rds = source("a.tif");
        new File(dir, "outside.tif").createNewFile();
        assertEquals(new File(rds.getPath(), "a.tif").getPath(), rds.getAbsoluteFilePath("a.tif"));
        assertTrue(rds.hasRasterFile("a.tif"));
        assertTrue(rds.hasRasterFile(new File(rds.getPath(), "a.tif").getAbsolutePath()));
        assertFalse(rds.hasRasterFile("missing.tif"));
        // The file exists one level up, yet a name that climbs out of the folder is refused.
        assertFalse(rds.hasRasterFile("../outside.tif"));
    }

    @Test
    void deleteRemovesOnlyInsideTheFolder() throws Exception {
        RasterDataSource rds = source("a.tif");
        File outside = new File(dir, "outside.tif");
        outside.createNewFile();
        rds.delete("a.tif");
        // No exception is expected, and the outside file must survive.
        rds.delete("../outside.tif");
        assertFalse(new File(rds.getPath(), "a.tif").exists());
        assertTrue(outside.exists());
    }

    @Test
    void notAFolderFails() throws Exception {
        RasterDataSource rds = source("a.tif");
        String file = new File(rds.getPath(), "a.tif").getPath();
        assertThrows(IOException.class, () -> new RasterDataSource(file));
        assertThrows(IOException.class, () -> new RasterDataSource("127.0.0.1", ""));
        rds.testConnection();
        // The file goes first, since Files.delete refuses a non-empty directory.
        Files.delete(new File(file).toPath());
        Files.delete(new File(rds.getPath()).toPath());
        IOException e = assertThrows(IOException.class, rds::testConnection);
        assertTrue(e.getMessage().contains(rds.getPath()));
    }
}
