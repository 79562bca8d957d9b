/*
 * Pool for shapefile read shells; each newShellInstance call builds a fresh ShapeOgrReadShell over
 * the pool's file path.
 */
package com.gartalix.resources.datasource.ogr.pool;

import com.gartalix.resources.datasource.ogr.shell.read.ShapeOgrReadShell;

import java.io.IOException;

public class ShapeShellPool extends FileShellPool<ShapeOgrReadShell> {

    public ShapeShellPool(String filePath) {
        super(filePath);
    }

    @Override
    protected ShapeOgrReadShell newShellInstance() throws IOException {
        return new ShapeOgrReadShell(filePath);
    }
}
