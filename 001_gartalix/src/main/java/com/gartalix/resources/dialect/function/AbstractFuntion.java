/*
 * Base class that holds a function's name, its argument types and its return type, fixed by the
 * constructor and read through getters.
 */
package com.gartalix.resources.dialect.function;

import com.gartalix.type.Type;

/**
 * Holds a function's name, argument types and return type.
 */
public abstract class AbstractFuntion {

    protected String name;
    /**
     * The array passed in is stored by reference, not copied.
     */
    protected Type[] argumentsType;
    protected Type returnType;

    public AbstractFuntion(String name, Type[] argumentsType, Type returnType) {
        this.name = name;
        this.argumentsType = argumentsType;
        this.returnType = returnType;
    }

    public String getName() {
        return name;
    }

    public Type[] getArgumentsType() {
        return argumentsType;
    }

    public Type getReturnType() {
        return returnType;
    }
}
