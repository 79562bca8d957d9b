package com.gartalix.resources.datasource.ogr.pool;

import com.gartalix.resources.datasource.ogr.shell.read.IOgrReadShell;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loaded read shells of one source, one per thread (a GDAL data source must not be used by two
 * threads at once).
 */
public abstract class OgrShellPool<ReadShell extends IOgrReadShell> {
    private final ThreadLocal<ReadShell> shells = new ThreadLocal<>();
    private final List<ReadShell> opened = new CopyOnWriteArrayList<>();

    protected abstract ReadShell newShellInstance() throws IOException;

    public ReadShell getShell() throws IOException {
        ReadShell shell = shells.get();
        if (shell == null) {
            shell = newShellInstance();
            shell.load();
            shells.set(shell);
            opened.add(shell);
        }
        return shell;
    }

    public void close() {
        for (ReadShell shell : opened) {
            shell.close();
        }
        opened.clear();
    }
}
