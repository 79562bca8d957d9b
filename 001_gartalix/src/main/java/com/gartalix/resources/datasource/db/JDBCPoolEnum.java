package com.gartalix.resources.datasource.db;

/**
 * The connection pools JDBCPoolManager can create, in the order it tries them.
 */
public enum JDBCPoolEnum {
    druid("com.alibaba.druid.pool.DruidDataSource"),
    proxool("org.logicalcobwebs.proxool.ProxoolDataSource"),
    c3p0("com.mchange.v2.c3p0.ComboPooledDataSource");

    private final String className;

    JDBCPoolEnum(String className) {
        this.className = className;
    }

    /**
     * The pool's class name, once it is known to be on the classpath; when it is not, this throws,
     * so the caller moves on to the next pool.
     */
    public String getClassName() {
        try {
            Class.forName(className, false, JDBCPoolEnum.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(className + " 不在类路径上", e);
        }
        return className;
    }
}
