package com.gartalix.commons.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reads and writes object properties by name.
 */
public class Bean {

    /**
     * The instance fields of obj and its superclasses (not static ones), name to value, in
     * declaration order. The map may be changed by the caller.
     */
    public static Map<String, Object> getObjectValue(Object obj) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Class<?> cls = obj.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || values.containsKey(field.getName())) {
                    continue;
                }
                values.put(field.getName(), readField(field, obj));
            }
        }
        return values;
    }

    /**
     * Sets each entry on obj: through a public setter "setName" taking the value when there is one,
     * else straight into the field of that name. A name with neither is an error.
     */
    public static void setObjectValueByFieldName(Object obj, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            Method setter = findSetter(obj.getClass(), name, value);
            try {
                if (setter != null) {
                    setter.invoke(obj, value);
                    continue;
                }
                Field field = findField(obj.getClass(), name);
                if (field == null) {
                    throw new IllegalArgumentException(obj.getClass().getName() + " 没有属性 " + name);
                }
                field.setAccessible(true);
                field.set(obj, value);
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException("设置属性 " + name + " 失败", e);
            }
        }
    }

    /**
     * A Map gives its entry for the name; any other object its getter ("getName"/"isName") or
     * else its field of that name. An object with neither gives null.
     */
    public static Object getObjectValueByFieldName(Object obj, String fieldName) {
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).get(fieldName);
        }
        String capitalized = StringUtils.capitalize(fieldName);
        for (String getterName : new String[]{"get" + capitalized, "is" + capitalized}) {
            try {
                Method getter = obj.getClass().getMethod(getterName);
                if (getter.getReturnType() != void.class) {
                    return getter.invoke(obj);
                }
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (Exception e) {
                throw new RuntimeException("读取属性 " + fieldName + " 失败", e);
            }
        }
        Field field = findField(obj.getClass(), fieldName);
        return field == null ? null : readField(field, obj);
    }

    private static Method findSetter(Class<?> cls, String name, Object value) {
        String setterName = "set" + StringUtils.capitalize(name);
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(setterName) || method.getParameterCount() != 1) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            if (value == null ? !type.isPrimitive() : ClassUtils.isAssignable(value.getClass(), type, true)) {
                return method;
            }
        }
        return null;
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object readField(Field field, Object obj) {
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("读取属性 " + field.getName() + " 失败", e);
        }
    }
}
