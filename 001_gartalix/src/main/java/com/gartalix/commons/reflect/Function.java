package com.gartalix.commons.reflect;

import com.gartalix.exception.CommonException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods by name.
 */
public class Function {

    /**
     * Calls obj's public method of that name taking no arguments and returns its result.
     */
    public static Object invokeMethod(Object obj, String methodName) throws CommonException {
        try {
            Method method = obj.getClass().getMethod(methodName);
            return method.invoke(obj);
        } catch (InvocationTargetException e) {
            throw new CommonException("调用方法 " + methodName + " 出错", e.getCause());
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new CommonException("无法调用方法 " + methodName, e);
        }
    }
}
