package com.gartalix.resources.datasource.ogr.connection;

import com.gartalix.resources.datasource.ogr.IOgrShellDataSource;
import com.gartalix.resources.datasource.ogr.pool.OgrShellPool;
import com.gartalix.resources.datasource.ogr.shell.read.IOgrReadShell;
import com.gartalix.resources.datasource.ogr.shell.write.IOgrWriteShell;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A connection hands out the read shell of its source's pool; equal sources (same mark) share one
 * pool. OGR sources are read only, so there is no write shell.
 */
public abstract class AbstractOgrConnection implements IOgrConnection {
    private static final Map<String, OgrShellPool<?>> POOLS = new ConcurrentHashMap<>();

    protected IOgrShellDataSource dataSource;
    protected IOgrReadShell readShell;

    public AbstractOgrConnection(IOgrShellDataSource dataSource) throws IOException {
        this.dataSource = dataSource;
        this.readShell = POOLS.computeIfAbsent(dataSource.mark(), mark -> dataSource.createOgrShellPool()).getShell();
    }

    public static void closePool(IOgrShellDataSource dataSource) {
        OgrShellPool<?> pool = POOLS.remove(dataSource.mark());
        if (pool != null) {
            pool.close();
        }
    }

    @Override
    public IOgrReadShell getReadShell() {
        return readShell;
    }

    @Override
    public IOgrWriteShell getWriteShell() {
        throw new UnsupportedOperationException("not support");
    }
}
