/*
 * Stores an SQL string without parameter values at construction. Calling Value leaves that stored
 * string unchanged.
 */
package com.gartalix.resources.dialect.ogr;

public class OgrQuerySQLBuilder {


    String sqlWithoutParmsValue;
    public OgrQuerySQLBuilder(String sqlWithoutParmsValue){
        this.sqlWithoutParmsValue = sqlWithoutParmsValue;
    }

    /**
     * 参数的值必须将其转换成SQL能识别的模式。
     *
     * @param convertedValue 已经处理好可用于SQL构建的单字段值
     * @param index 字段的序号
     */
    public void Value(String convertedValue,int index){
    }

}
