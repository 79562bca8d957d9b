/*
 * Connection contract that exposes a read shell and a write shell for one OGR source.
 */
package com.gartalix.resources.datasource.ogr.connection;

import com.gartalix.resources.datasource.ogr.shell.read.IOgrReadShell;
import com.gartalix.resources.datasource.ogr.shell.write.IOgrWriteShell;

public interface IOgrConnection {

    public IOgrReadShell getReadShell();
    public IOgrWriteShell getWriteShell();
}
