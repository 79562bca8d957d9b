/*
 * Fixes the transformer contract to FGDB dialect, GDAL layers and FGDBScrollStatement, and exposes
 * shared ready-made instances.
 */
package com.gartalix.resources.datatable.fgdb;

import com.gartalix.resources.datatable.dao.ITransformer;
import com.gartalix.resources.dialect.fgdb.FGDBDialect;

import java.util.Map;

import org.gdal.ogr.Layer;

public interface IFGDBTransformer<T> extends ITransformer<T, FGDBDialect, Layer,FGDBScrollStatement> {

     /**
     * 默认的结果转换为 Map 的提取器
     */
    IFGDBTransformer<Map<String, Object>> MAP = new MapFGDBTransformer();

     /**
     * 默认的结果转换为 Array 的提取器
     * */
    IFGDBTransformer<Object[]> ARRAY=new ArrayFGDBTransformer();

    /**
     * Shared OneFiledFGDBTransformer, whose extraction methods return null.
     */
    IFGDBTransformer<Object> ONEFILED=new OneFiledFGDBTransformer();
}
