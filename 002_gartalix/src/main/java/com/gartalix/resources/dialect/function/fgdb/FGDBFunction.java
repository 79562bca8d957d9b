/*
 * Function whose name, argument types and return type are handed to the AbstractFuntion
 * constructor, with rendering and the spatial check both yielding null.
 */
package com.gartalix.resources.dialect.function.fgdb;

import com.gartalix.resources.dialect.function.AbstractFuntion;
import com.gartalix.resources.dialect.function.Function;
import com.gartalix.type.Type;

import java.util.List;

public class FGDBFunction extends AbstractFuntion implements Function<Object>{
    public FGDBFunction(String name, Type[] argumentsType, Type returnType) {
        super(name, argumentsType, returnType);
    }

    @Override
    public Object render(List<?> arguments) throws Exception {
        // The argument list is ignored, so every call yields null whatever it holds.
        return null;
    }

    @Override
    public Boolean isSpatial() {
        // Yields a null Boolean rather than true or false.
        return null;
    }
}
