package com.gartalix.resources.dialect.function;

import com.gartalix.type.Type;

import java.util.List;

/**
 * A function a dialect offers, rendered into the form the data source runs (T: SQL text for SQL
 * dialects).
 */
public interface Function<T> {

    /**
     * 函数参数中的预编译参数占位符
     */
    String PARAMETER = "?";

    /**
     * 函数参数的构成: 预编译参数, 字符串常量, 数字, 列名
     */
    enum FUNCTION_PART_STRUCTURE {
        parameter, verchar, number, column
    }

    /**
     * Whether a function argument is the placeholder "?" (surrounding spaces ignored).
     */
    static boolean isParameter(String part) {
        return part != null && PARAMETER.equals(part.trim());
    }

    String getName();

    Type[] getArgumentsType();

    Type getReturnType();

    T render(List<?> arguments) throws Exception;

    Boolean isSpatial();

    /**
     * "?" is a parameter, '...' a string, 12 or -1.5 a number; anything else a column name.
     */
    default FUNCTION_PART_STRUCTURE partStructure(String partStr) {
        String part = partStr.trim();
        if (isParameter(part)) {
            return FUNCTION_PART_STRUCTURE.parameter;
        }
        if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
            return FUNCTION_PART_STRUCTURE.verchar;
        }
        if (part.matches("[-+]?\\d+(\\.\\d+)?")) {
            return FUNCTION_PART_STRUCTURE.number;
        }
        return FUNCTION_PART_STRUCTURE.column;
    }
}
