/*
 * Pool for file geodatabase read shells; each newShellInstance call builds a fresh
 * FGDBOgrReadShell over the pool's file path.
 */
package com.gartalix.resources.datasource.ogr.pool;

import com.gartalix.resources.datasource.ogr.shell.read.FGDBOgrReadShell;

import java.io.IOException;

public class FGDBShellPool extends FileShellPool<FGDBOgrReadShell> {
    public FGDBShellPool(String filePath) {
        super(filePath);
    }

    @Override
    protected FGDBOgrReadShell newShellInstance() throws IOException {
        return new FGDBOgrReadShell(filePath);
    }
}
