/*
 * Transformer for queries that return a single field. Both extractData and extractDataScroll
 * return null and read neither the layer, the type map nor the scroll statement.
 */
package com.gartalix.resources.datatable.ogr;

import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.ogr.OgrDialect;
import com.gartalix.type.Type;

import java.util.List;
import java.util.Map;

import org.gdal.ogr.Layer;

/**
 * 对于只有一个字段的查询，给这种查询一个处理的结果对象的转换器
 */
public class OneFiledOgrTransformer implements IOgrTransformer<Object> {
    @Override
    public List<Object> extractData(OgrDialect dialect,Layer featureRestltSet, Map<String, Type> typeMap) throws DataAccessException {
        return null;
    }

    @Override
    public IScroll<Object> extractDataScroll(OgrDialect dialect,Layer resultSet, Map<String, Type> typeMap, OgrScrollStatement scrollStatement) throws DataAccessException {
        return null;
    }
}
