/*
 * Holds the settings of one connection pool: a name fixed at construction, plus sizing, wait,
 * eviction and connection-test values that start at the defaults below and can be changed through
 * setters. With the defaults, a pool opens 1 connection, grows to at most 20, keeps at least 1
 * idle, and waits up to 30000 ms (30 s) for a free one.
 */
package com.gartalix.resources.datasource.db;

/**
 * Settings of a connection pool, kept in JDBCPoolManager's parameter map under their name. The
 * fields are named as the pool's (druid's DruidDataSource) properties: JDBCPoolManager copies every
 * field onto the pool by name.
 */
public class DBPoolParameter {
    /**
     * One shared instance named default_pool holding the field defaults; a setter called on it
     * changes that single object for every holder of this reference.
     */
    public static final DBPoolParameter DEFAULT = new DBPoolParameter("default_pool");

    /**
     * 参数名称，也是连接池缓存键的一部分
     */
    private String name;
    /**
     * 最大连接数
     */
    private int maxActive = 20;
    /**
     * 初始化时建立的连接数
     */
    private int initialSize = 1;
    /**
     * 最小空闲连接数
     */
    private int minIdle = 1;
    /**
     * 获取连接时的最长等待时间（毫秒）
     */
    private long maxWait = 30000;
    /**
     * 检测空闲连接的间隔（毫秒）
     */
    private long timeBetweenEvictionRunsMillis = 60000;
    /**
     * 连接空闲多久后可被关闭（毫秒）
     */
    private long minEvictableIdleTimeMillis = 300000;
    /**
     * With the defaults, only the idle test is on; the borrow and return tests are off.
     */
    private boolean testWhileIdle = true;
    private boolean testOnBorrow = false;
    private boolean testOnReturn = false;

    /**
     * There is no setter for the name, so it stays as given here.
     */
    public DBPoolParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public int getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(int initialSize) {
        this.initialSize = initialSize;
    }

    public int getMinIdle() {
        return minIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public long getTimeBetweenEvictionRunsMillis() {
        return timeBetweenEvictionRunsMillis;
    }

    public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
        this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
    }

    public long getMinEvictableIdleTimeMillis() {
        return minEvictableIdleTimeMillis;
    }

    public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
        this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
    }

    public boolean isTestWhileIdle() {
        return testWhileIdle;
    }

    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle = testWhileIdle;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    public boolean isTestOnReturn() {
        return testOnReturn;
    }

    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn = testOnReturn;
    }
}
