package com.gartalix.resources.sql;

/**
 * 把查询条件转为 SQL 语句及其参数.
 */
public interface ISQLQueryEngine {

    SQLParameter toNativeSQL();

    /**
     * 空间条件不写入 SQL, 而由 SQLParameter.getSpatialCommand() 交给调用者.
     */
    ISQLQueryEngine exceptSpatialFilter();

    /**
     * 输出列不加别名, 结果列名是库中的列名.
     */
    ISQLQueryEngine doNotUseAliasName();
}
