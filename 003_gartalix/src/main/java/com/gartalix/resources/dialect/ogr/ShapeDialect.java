/*
 * Dialect annotated as "shape" for the shape data source type, inheriting all OgrDialect
 * behaviour. Its data input still comes from OgrDialect and therefore reports fgdb.
 */
package com.gartalix.resources.dialect.ogr;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.ADialect;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;

@ADialect(name = "shape", type = Constants.DATA_SOURCE_TYPE.shape)
public class ShapeDialect extends OgrDialect implements ISQLDialect {

    public static final IDialect INSTANCE = new ShapeDialect();

    @Override
    public String getSelfDesc() {
        return "shape方言";
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.shape;
    }

}
