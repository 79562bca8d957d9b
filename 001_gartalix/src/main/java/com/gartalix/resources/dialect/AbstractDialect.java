package com.gartalix.resources.dialect;

import com.gartalix.resources.dialect.function.Function;
import com.gartalix.type.Type;
import com.gartalix.type.Types;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the registered types and functions. Subclasses register them in registerTypes and
 * registerFunctions, which the constructor calls. Type names are matched without case.
 */
public abstract class AbstractDialect implements IDialect {

    protected String name;
    protected Map<String, Type> typeNameMap = new HashMap<>();
    protected Map<Class<?>, Type> classTypeMap = new LinkedHashMap<>();
    protected Map<String, Function<?>> functions = new HashMap<>();

    public AbstractDialect() {
        registerTypes();
        registerFunctions();
    }

    protected abstract void registerTypes();

    protected abstract void registerFunctions();

    public String getName() {
        return name;
    }

    protected void registerType(Type type, String... typeNames) {
        for (String typeName : typeNames) {
            typeNameMap.put(typeName.toLowerCase(), type);
        }
    }

    protected void registerClassType(Type type, Class<?>... classes) {
        for (Class<?> cls : classes) {
            classTypeMap.put(cls, type);
        }
    }

    protected void registerFunction(String functionName, Function<?> function) {
        functions.put(functionName.toLowerCase(), function);
    }

    public Map<String, Function<?>> getFunctions() {
        return functions;
    }

    @Override
    public Function<?> getFunction(String functionName) {
        return functions.get(functionName.toLowerCase());
    }

    /**
     * A name that is not registered gives Types.UNKNOWN.
     */
    @Override
    public Type getTypeByName(String typeName) {
        Type type = typeName == null ? null : typeNameMap.get(typeName.toLowerCase());
        return type == null ? Types.UNKNOWN : type;
    }

    /**
     * The value's class is looked up first, then the registered classes it is an instance of (e.g.
     * a Timestamp is a Date, a JTS Point a Geometry). Null and unregistered values give
     * Types.UNKNOWN.
     */
    @Override
    public Type getTypeByObject(Object value) {
        if (value == null) {
            return Types.UNKNOWN;
        }
        Type type = classTypeMap.get(value.getClass());
        if (type != null) {
            return type;
        }
        for (Map.Entry<Class<?>, Type> entry : classTypeMap.entrySet()) {
            if (entry.getKey().isInstance(value)) {
                return entry.getValue();
            }
        }
        return Types.UNKNOWN;
    }
}
