/*
 * Dialects map database type names and Java classes to Type and look up functions by name.
 * getByType finds the dialect class for a data source type by scanning annotated classes, and
 * DialectRegistry builds one instance and caches it per type.
 */
package com.gartalix.resources.dialect;

import com.gartalix.commons.reflect.ClassScanner;
import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.function.Function;
import com.gartalix.type.Type;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据源方言: 数据库类型名与 Java 类到 Type 的映射, 以及可用的函数.
 */
public interface IDialect {

    /**
     * 找到带 @ADialect(type = type) 的方言类. 类中有自身类型的静态 INSTANCE 时用它, 否则新建一个.
     * 结果按类型缓存.
     */
    static IDialect getByType(Constants.DATA_SOURCE_TYPE type) {
        IDialect dialect = DialectRegistry.DIALECTS.get(type);
        if (dialect != null) {
            return dialect;
        }
        // Scans for @ADialect classes only on a cache miss; the first class whose type matches and
        // that implements IDialect wins.
        for (Class<?> cls : ClassScanner.findAnnotated(ADialect.class)) {
            if (cls.getAnnotation(ADialect.class).type() == type && IDialect.class.isAssignableFrom(cls)) {
                dialect = DialectRegistry.instance(cls);
                break;
            }
        }
        // Failed lookups are not cached, so each call for an unknown type scans again and throws.
        if (dialect == null) {
            throw new RuntimeException("找不到数据源类型" + type + "的方言");
        }
        DialectRegistry.DIALECTS.put(type, dialect);
        return dialect;
    }

    Constants.DATA_SOURCE_TYPE getDataSourceType();

    /**
     * 方言的描述, 用于错误信息.
     */
    String getSelfDesc();

    Type getTypeByName(String typeName);

    Type getTypeByObject(Object value);

    Function<?> getFunction(String functionName);
}

final class DialectRegistry {
    static final Map<Constants.DATA_SOURCE_TYPE, IDialect> DIALECTS = new ConcurrentHashMap<>();

    private DialectRegistry() {
    }

    static IDialect instance(Class<?> cls) {
        try {
            try {
                // getField sees only public fields, including inherited ones.
                Field field = cls.getField("INSTANCE");
                if (Modifier.isStatic(field.getModifiers())) {
                    Object value = field.get(null);
                    // The exact-class check stops a subclass from reusing an INSTANCE inherited
                    // from its parent; a null or non-static field falls through to construction.
                    if (value != null && value.getClass() == cls) {
                        return (IDialect) value;
                    }
                }
            } catch (NoSuchFieldException e) {
                // no shared instance: create one below
            }
            // Needs a no-argument constructor; any reflection failure is wrapped with the class
            // name.
            return (IDialect) cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("创建方言" + cls.getName() + "失败", e);
        }
    }
}
