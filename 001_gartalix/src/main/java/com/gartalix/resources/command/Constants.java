package com.gartalix.resources.command;

/**
 * 查询指令使用的常量
 */
public class Constants {

    /**
     * 字段与值的比较方式. QueryFilterToSQL 把每一种写成 SQL 条件:
     * EQ "=", NE "<>", LT "<", GT ">", LE "<=", GE ">=", IN / NOT_IN "in (?,...)",
     * LK / NOT_LK "like ?", LFK / NOT_LFK 前缀匹配 (值后加 %), RHK / NOT_RHK 后缀匹配 (值前加 %),
     * IS_NULL / IS_NOT_NULL 不带参数, _NULL 什么也不写 (无返回值的函数本身就是条件).
     */
    public enum OPERATION {
        EQ, NE, LT, GT, LE, GE, IN, NOT_IN, LK, NOT_LK, LFK, NOT_LFK, RHK, NOT_RHK, IS_NULL, IS_NOT_NULL, _NULL
    }

    /**
     * 指令与前一条指令的连接方式. 第一条指令不加连接词 (NOT 除外), NONE 什么也不加.
     */
    public enum RELATION {
        AND, OR, NOT, NONE
    }
}
