/*
 * Base pool for file-backed read shells, holding the one path that subclasses pass to each shell
 * they create.
 */
package com.gartalix.resources.datasource.ogr.pool;

import com.gartalix.resources.datasource.ogr.shell.read.IOgrReadShell;

public abstract class FileShellPool<ReadShell extends IOgrReadShell> extends OgrShellPool<ReadShell>{
    protected String filePath;

    public FileShellPool(String filePath) {
        this.filePath = filePath;
    }
}
