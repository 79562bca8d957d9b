/*
 * Geometry type that reports the shape spatial kind, exposed through one shared instance.
 */
package com.gartalix.type;

import com.gartalix.spatial.Constants;

public class TypeFGDBGeometry extends TypeGeometry implements Type{
    /**
     * FGDBGeometry 类型
     */
    public static final TypeFGDBGeometry INSTANCE = new TypeFGDBGeometry();

    @Override
    public Constants.SPATIAL_TYPE getSpatialType() {
        // Each call returns this same constant, independent of any instance state.
        return Constants.SPATIAL_TYPE.shape;
    }
}
