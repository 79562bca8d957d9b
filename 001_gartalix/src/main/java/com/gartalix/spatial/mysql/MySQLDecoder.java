package com.gartalix.spatial.mysql;

import com.gartalix.spatial.AGeomDecoder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeomDecoder;
import com.gartalix.spatial.wkb.WkbDecoder;

/**
 * MySQL 解码器实现. MySQL 与 WKB 一致
 * 
 */
@AGeomDecoder(type = Constants.SPATIAL_TYPE.wkb)
public class MySQLDecoder extends WkbDecoder implements GeomDecoder<byte[]> {

}
