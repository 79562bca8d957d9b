/*
 * Dialect annotated as "fgdb" for the fgdb data source type. All behaviour comes from OgrDialect,
 * and both overrides return the same description and type that OgrDialect already returns.
 */
package com.gartalix.resources.dialect.ogr;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.ADialect;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;

@ADialect(name = "fgdb", type = Constants.DATA_SOURCE_TYPE.fgdb)
public class FGDBDialect extends OgrDialect implements ISQLDialect {
    public static final IDialect INSTANCE = new FGDBDialect();
    @Override
    public String getSelfDesc() {
        return "fgdb方言";
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.fgdb;
    }

}
