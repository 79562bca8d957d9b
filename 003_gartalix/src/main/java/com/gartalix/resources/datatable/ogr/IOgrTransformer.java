/*
 * Transformer contract fixed to OGR types, with three shared instances typed to produce maps,
 * object arrays or single objects.
 */
package com.gartalix.resources.datatable.ogr;

import com.gartalix.resources.datatable.dao.ITransformer;
import com.gartalix.resources.dialect.ogr.OgrDialect;

import java.util.Map;

import org.gdal.ogr.Layer;

public interface IOgrTransformer<T> extends ITransformer<T,OgrDialect,Layer,OgrScrollStatement> {
    IOgrTransformer<Map<String,Object>> MAP =new MapOgrTransformer();

    IOgrTransformer<Object[]> ARRAY = new ArrayOgrTransformer();

    IOgrTransformer<Object> ONEFILED = new OneFiledOgrTransformer();
}
