package com.gartalix.resources.dialect.fgdb;

import com.gartalix.resources.dialect.gdal.OgrSQLParmsDataInput;

/**
 * Writes query parameter values as OGR SQL literals (GDAL reads the geodatabase) into the list at
 * their index.
 */
public class FGDBQueryParmsDataInput extends OgrSQLParmsDataInput {
    public static final FGDBQueryParmsDataInput INSTANCE = new FGDBQueryParmsDataInput();
}
