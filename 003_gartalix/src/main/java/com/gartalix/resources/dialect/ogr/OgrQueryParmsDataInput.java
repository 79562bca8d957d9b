package com.gartalix.resources.dialect.ogr;

import com.gartalix.resources.dialect.gdal.OgrSQLParmsDataInput;

/**
 * Writes query parameter values as OGR SQL literals into the list at their index.
 */
public class OgrQueryParmsDataInput extends OgrSQLParmsDataInput {
    public static final OgrQueryParmsDataInput INSTANCE = new OgrQueryParmsDataInput();
}
