/*
 * Connection for OGR sources backed by one file path: the source goes to the abstract base, and
 * the path is kept in this object.
 */
package com.gartalix.resources.datasource.ogr.connection;

import com.gartalix.resources.datasource.ogr.IOgrShellDataSource;

import java.io.IOException;

public class FileOgrConnection extends AbstractOgrConnection{

    private String filePath;


    public FileOgrConnection(IOgrShellDataSource dataSource, String filePath) throws IOException {
        super(dataSource);
        this.filePath = filePath;
    }
}
