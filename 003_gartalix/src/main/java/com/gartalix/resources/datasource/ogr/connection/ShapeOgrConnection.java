/*
 * File connection typed to ShapeDataSource, so only a shapefile source can build it; all other
 * behaviour is inherited.
 */
package com.gartalix.resources.datasource.ogr.connection;

import com.gartalix.resources.datasource.ogr.ShapeDataSource;

import java.io.IOException;

public class ShapeOgrConnection extends FileOgrConnection{

    public ShapeOgrConnection(ShapeDataSource dataSource, String filePath) throws IOException {
        super(dataSource, filePath);
    }
}
