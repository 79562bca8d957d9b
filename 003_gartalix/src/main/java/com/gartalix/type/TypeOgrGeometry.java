package com.gartalix.type;

import com.gartalix.spatial.Constants;

/**
 * 来自OGR的几何类型
 */
public class TypeOgrGeometry  extends TypeGeometry implements Type{
    /**
     * Singleton geometry type for OGR values whose spatial type is reported as shape.
     */
    public static final TypeOgrGeometry INSTANCE = new TypeOgrGeometry();
    @Override
    public Constants.SPATIAL_TYPE getSpatialType() {
        return Constants.SPATIAL_TYPE.shape;
    }
}
