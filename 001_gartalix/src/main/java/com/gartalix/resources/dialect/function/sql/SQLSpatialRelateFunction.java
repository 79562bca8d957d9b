package com.gartalix.resources.dialect.function.sql;

import com.gartalix.type.Type;

/**
 * A spatial relation rendered as a SQL function call, e.g. st_intersects(a, b).
 */
public class SQLSpatialRelateFunction extends StandardSQLFunction {

    public SQLSpatialRelateFunction(String name, Type returnType, Type[] argumentsType) {
        super(name, argumentsType, returnType);
    }

    @Override
    public Boolean isSpatial() {
        return true;
    }
}
