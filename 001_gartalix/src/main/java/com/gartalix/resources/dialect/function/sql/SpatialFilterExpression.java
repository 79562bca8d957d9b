/*
 * Renders a bounding-box overlap filter using the PostGIS && operator, and reports itself as
 * spatial.
 */
package com.gartalix.resources.dialect.function.sql;

import com.gartalix.resources.dialect.function.AbstractFuntion;
import com.gartalix.type.Type;

import java.util.List;

public class SpatialFilterExpression extends AbstractFuntion implements SQLFunction {


    public SpatialFilterExpression(Type returnType, Type[] argumentsType) {
        super("mbrintersects",argumentsType,returnType);
    }



    @Override
    public String render(List<?> arguments) throws Exception {
        // The first argument must be a String column name. Any later arguments are ignored.
        String column = (String) arguments.get(0);
        // For "the_geom" this yields "(the_geom && ? )". The other geometry must be bound to the
        // placeholder separately.
        return "(" + column + " && ? "+")";
    }

    @Override
    public Boolean isSpatial() {
        return true;
    }


}
