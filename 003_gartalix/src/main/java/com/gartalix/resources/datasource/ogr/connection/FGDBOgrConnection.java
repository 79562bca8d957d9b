/*
 * File connection typed to FGDBDataSource, so only a file geodatabase source can build it; all
 * other behaviour is inherited.
 */
package com.gartalix.resources.datasource.ogr.connection;

import com.gartalix.resources.datasource.ogr.FGDBDataSource;

import java.io.IOException;

public class FGDBOgrConnection extends FileOgrConnection {

    public FGDBOgrConnection(FGDBDataSource dataSource, String filePath) throws IOException {
        super(dataSource, filePath);
    }
}
