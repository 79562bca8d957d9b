/*
 * Describes a shapefile source for the OGR layer. Each constructor fixes the source type to shape
 * after the shared file-source setup. connection() hands out a new ShapeOgrConnection bound to
 * this source and its path, and createOgrShellPool() builds a ShapeShellPool whose read shells
 * target the same path.
 */
package com.gartalix.resources.datasource.ogr;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.ADataSource;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.ogr.connection.IOgrConnection;
import com.gartalix.resources.datasource.ogr.connection.ShapeOgrConnection;
import com.gartalix.resources.datasource.ogr.pool.OgrShellPool;
import com.gartalix.resources.datasource.ogr.pool.ShapeShellPool;

import java.io.IOException;

@ADataSource(name = "shape",types = "shape")
public class ShapeDataSource extends FileOgrDataSource implements IDataSource {


    public ShapeDataSource(String filePath) {
        super(filePath);
        // Assigned after the super call, so any value set during parent construction is replaced.
        dataSourceType = Constants.DATA_SOURCE_TYPE.shape;
    }

    public ShapeDataSource(String id, String filePath) {
        super(id, filePath);
        dataSourceType = Constants.DATA_SOURCE_TYPE.shape;
    }

    @Override
    public IOgrConnection connection() throws IOException {
        // A new connection object is created on every call; nothing is cached here.
        return new ShapeOgrConnection(this,this.filePath);
    }

    @Override
    public OgrShellPool createOgrShellPool() {
        return new ShapeShellPool(filePath);
    }
}
