package com.gartalix.commons.util;

/**
 * 通用函数
 */
public class Functions {
    /**
     * 值中是否含有标记, 不区分大小写; e.g. "numeric" has the mask "NUMERIC"
     */
    public static boolean hasMask(String value, String mask) {
        return value != null && value.toUpperCase().contains(mask.toUpperCase());
    }
}
