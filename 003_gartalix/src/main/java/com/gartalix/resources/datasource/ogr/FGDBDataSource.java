/*
 * Describes a file geodatabase source for the OGR layer. Each constructor fixes the source type to
 * fgdb after the shared file-source setup. connection() hands out a new FGDBOgrConnection bound to
 * this source and its path, and createOgrShellPool() builds an FGDBShellPool whose read shells
 * target the same path.
 */
package com.gartalix.resources.datasource.ogr;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.ADataSource;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.ogr.connection.FGDBOgrConnection;
import com.gartalix.resources.datasource.ogr.connection.IOgrConnection;
import com.gartalix.resources.datasource.ogr.pool.FGDBShellPool;
import com.gartalix.resources.datasource.ogr.pool.OgrShellPool;

import java.io.IOException;

@ADataSource(name = "fgdb",types = "fgdb,gdb")
public class FGDBDataSource extends FileOgrDataSource implements IDataSource {
    public FGDBDataSource(String filePath) {
        super(filePath);
        // Assigned after the super call, so any value set during parent construction is replaced.
        dataSourceType = Constants.DATA_SOURCE_TYPE.fgdb;
    }

    public FGDBDataSource(String id, String filePath) {
        super(id, filePath);
        dataSourceType = Constants.DATA_SOURCE_TYPE.fgdb;
    }

    @Override
    public IOgrConnection connection() throws IOException {
       // A new connection object is created on every call; nothing is cached here.
       return new FGDBOgrConnection(this,this.filePath);
    }

    @Override
    public OgrShellPool createOgrShellPool() {
        return new FGDBShellPool(filePath);
    }
    
}
