/*
 * Provides the transformer exposed as IFGDBTransformer.ONEFILED; both extraction methods ignore
 * their arguments and return null.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.fgdb.FGDBDialect;
import com.gartalix.type.Type;

import java.util.List;
import java.util.Map;

import org.gdal.ogr.Layer;

public class OneFiledFGDBTransformer implements IFGDBTransformer<Object>{
    @Override
    public List<Object> extractData(FGDBDialect dialect, Layer layer, Map<String, Type> typeMap) throws DataAccessException {
        return null;
    }


    @Override
    public IScroll<Object> extractDataScroll(FGDBDialect dialect, Layer layer, Map<String, Type> typeMap, FGDBScrollStatement scrollStatement) throws DataAccessException {
        return null;
    }



}
