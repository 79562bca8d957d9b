package com.gartalix.resources.datatable.operate;

/**
 * 字段默认值: its kind and the default text as the database gives it.
 */
public class FieldDefaultValueBean {
    public enum VALUE_TYPE {
        /**
         * 普通值
         */
        value,
        /**
         * 自增字段 (serial)
         */
        serial,
        /**
         * 序列 (nextval)
         */
        sequence,
        /**
         * 函数
         */
        function,
        /**
         * 当前时间
         */
        nowDate
    }

    protected VALUE_TYPE type;
    protected String valueStr;

    public VALUE_TYPE getType() {
        return type;
    }

    public void setType(VALUE_TYPE type) {
        this.type = type;
    }

    public String getValueStr() {
        return valueStr;
    }

    public void setValueStr(String valueStr) {
        this.valueStr = valueStr;
    }
}
