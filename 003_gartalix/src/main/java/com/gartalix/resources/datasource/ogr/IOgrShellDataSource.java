/*
 * Marks a data source that can build an OgrShellPool for read shells over itself.
 */
package com.gartalix.resources.datasource.ogr;

import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.ogr.pool.OgrShellPool;

public interface IOgrShellDataSource extends IDataSource {
    OgrShellPool createOgrShellPool();
}
