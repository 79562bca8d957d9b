/*
 * Renders a function call as its name followed by the arguments in parentheses, and reports itself
 * as non-spatial.
 */
package com.gartalix.resources.dialect.function.sql;

import com.gartalix.resources.dialect.function.AbstractFuntion;
import com.gartalix.type.Type;

import java.util.List;

/**
 * A plain SQL function call: the arguments are written in order, e.g. sum(a) or concat(a, b).
 */
public class StandardSQLFunction extends AbstractFuntion implements SQLFunction {

    public StandardSQLFunction(String name, Type[] argumentsType, Type returnType) {
        super(name, argumentsType, returnType);
    }

    @Override
    public String render(List<?> arguments) throws Exception {
        // Each argument is written with its toString, joined by ", ". For example, concat with
        // arguments ["a", "?"] gives "concat(a, ?)", and an empty list gives "concat()".
        StringBuilder builder = new StringBuilder(name).append("(");
        for (int i = 0; i < arguments.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(arguments.get(i));
        }
        return builder.append(")").toString();
    }

    @Override
    public Boolean isSpatial() {
        // SQLSpatialRelateFunction overrides this to return true.
        return false;
    }
}
