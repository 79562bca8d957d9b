package com.gartalix.spatial;

import com.gartalix.spatial.geofeature.GeoBuffer;

/**
 * 将数据库存储的几何值解码为 GeoBuffer. 实现类以 @AGeomDecoder 标注其解码的形式.
 *
 * @param <T> 几何值的 Java 类型
 */
public interface GeomDecoder<T> {

	GeoBuffer toGeoBuffer(T value) throws Exception;
}
