/*
 * Keeps one connection pool per distinct combination of database type, URL, user, password and
 * pool parameter set, held in a static cache under a string key from getPoolAliasName. getPool
 * looks up the named DBPoolParameter, then getDataSource checks the cache and, holding the
 * instance lock, builds any missing pool. To build one, the dialect supplies the driver and
 * connect URL, and these settings are added to the parameter bean's values and applied to a pool
 * instance created by reflection. remove closes and evicts a pool, and inValid tests credentials
 * with a plain DriverManager connection. getDruidpoolMetrics reports counters for the Druid pools
 * in the cache.
 */
package com.gartalix.resources.datasource.db;

import com.alibaba.druid.pool.DruidDataSource;
import com.gartalix.commons.reflect.Bean;
import com.gartalix.commons.reflect.Function;
import com.gartalix.commons.util.MD5;
import com.gartalix.diagnose.GlobalMetrics;
import com.gartalix.diagnose.Log4jUtil;
import com.gartalix.exception.CommonException;
import com.gartalix.resources.Constants.DATA_SOURCE_TYPE;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.sql.ISQLDialect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCPoolManager {
    protected Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Single shared instance; its monitor guards pool creation and removal.
     */
    protected static JDBCPoolManager INSTANCE = new JDBCPoolManager();
    /**
     * Read without a lock in getDataSource and getDruidpoolMetrics, so it is a concurrent map.
     * Written only while holding this instance's monitor.
     */
    protected static Map<String, DataSource> POOL_CACHE = new ConcurrentHashMap<>();
    /**
     * Login timeout in seconds for inValid. DriverManager's login timeout is JVM-wide, so the
     * value stays in force for later DriverManager logins.
     */
    final static Integer TEST_CONNECT_TIMEOUT = 5;//单位s
    /**
     * Maps DbDataSource.poolName values to parameter sets and starts with only the default entry.
     * setPoolParameterMap swaps the whole map, so a replacement needs a "default_pool" entry for
     * sources that keep the default name.
     */
    protected static HashMap<String, DBPoolParameter> POOL_PARAMETER_MAP = new HashMap<>();

    //默认的连接池设置
    static{
        POOL_PARAMETER_MAP.put("default_pool", DBPoolParameter.DEFAULT);
    }

    public static JDBCPoolManager getInstance() {
        return INSTANCE;
    }

    public DataSource getPool(DbDataSource dbDataSource){
        String poolName = dbDataSource.poolName;
        DBPoolParameter parameter = POOL_PARAMETER_MAP.get(poolName);
        if(parameter == null){
            // Fails at once rather than falling back to the default parameters.
            throw new RuntimeException("没有名为 "+poolName+" 的数据库池参数");
        }
        return getDataSource(dbDataSource.getDataSourceType(), dbDataSource.getUrl(),
                dbDataSource.getUser(), dbDataSource.password(),parameter);
    }

    private  DataSource getDataSource(DATA_SOURCE_TYPE type, String url, String user, String password, DBPoolParameter parameter) {
        String key = getPoolAliasName(type, url, user, password,parameter);
        // Fast path without the lock for pools that already exist.
        DataSource pool = POOL_CACHE.get(key);
        if(pool != null){
            return pool;
        }
        //拿到锁  在创建
        synchronized (this) {
            // Checked again under the lock because another thread may have built the pool between
            // the first lookup and taking the lock; without this, two pools would be created for
            // one key and one would never be closed.
            pool = POOL_CACHE.get(key);
            if (pool != null) return pool;
            pool = createDataSource(type, url, user, password,parameter);
            POOL_CACHE.put(key, pool);
            return pool;
        }
    }

    public synchronized void remove(DATA_SOURCE_TYPE type, String url, String user, String password){
        // Null parameters make the key carry DBPoolParameter.DEFAULT's name, so this matches only
        // pools built with the default parameter set.
        String key = getPoolAliasName(type, url, user, password,null);
        DataSource pool = POOL_CACHE.get(key);
        if(pool != null){
           destoryPool(pool);
           POOL_CACHE.remove(key);
        }
    }

    private void destoryPool(DataSource pool) {
        try {
            // Calls close reflectively, so it works for any pool class with a no-argument close
            // method; a failure is printed, and remove still evicts the pool.
            Function.invokeMethod(pool, "close");
        } catch (CommonException e) {
            e.printStackTrace();
        }
    }

    private synchronized DataSource createDataSource(DATA_SOURCE_TYPE type, String url, String user, String password,DBPoolParameter parameter) {
        // Starts from the parameter bean's values as a name-to-value map, then puts the driver and
        // connection settings into it.
        Map<String, Object> dataSourceConfig  = Bean.getObjectValue(parameter);

        ISQLDialect dialect = (ISQLDialect) IDialect.getByType(type);
        // The dialect turns the stored URL into its full JDBC form, while the cache key keeps the
        // stored URL.
        url = dialect.createConnectUrl(url);
        String driver = dialect.getJDBCDriver();

        dataSourceConfig.put("driverClassName",driver);
        dataSourceConfig.put("url", url);
        dataSourceConfig.put("username", user);
        dataSourceConfig.put("password", password);
        String className = findPoolClass();

        log.info(Log4jUtil.MARKER_DIAG,
                "创建{}连接池，数据库类型：{}，最大连接数：{}", className, type.name(), parameter.getMaxActive());
        //创建连接池
        return initDataSource(className, dataSourceConfig);
    }

    private String findPoolClass() {
        String className = null;
        try {
            // Tries druid, then proxool, then c3p0, moving on whenever the lookup throws. If all
            // three fail, className stays null and pool creation then fails in initDataSource.
            className = JDBCPoolEnum.valueOf("druid").getClassName();
        } catch (Exception e) {
            log.info("druid连接池未找到");

            try {
                className = JDBCPoolEnum.valueOf("proxool").getClassName();
            } catch (Exception e1) {
                log.info("proxool连接池未找到");
                try {
                    className = JDBCPoolEnum.valueOf("c3p0").getClassName();
                } catch (Exception e2) {
                    log.info("c3p0连接池未找到");
                    log.info("没有找到任何jdbc连接池，需要导入druid，proxool，c3p0任意一种jar包");
                }
            }
        }
        return className;
    }

    public void inValid(DATA_SOURCE_TYPE type, String url, String user, String password) throws Exception {
        ISQLDialect dialect = (ISQLDialect) IDialect.getByType(type);
        String fullClassName = dialect.getJDBCDriver();
        Connection c = null;
        try {
            // Loads the driver class so it is registered with DriverManager before the connection
            // attempt.
            Class.forName(fullClassName);
            url = dialect.createConnectUrl(url);

            DriverManager.setLoginTimeout(TEST_CONNECT_TIMEOUT);
            c = DriverManager.getConnection(url, user, password);
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if(c != null){
                // The connection is only opened and closed; returning normally means the login
                // succeeded.
                c.close();
            }
        }
    }

    private DataSource initDataSource(String fullClassName, Map<String, Object> dataSourceConfig){
        try {
            Class<?> poolCls = Class.forName(fullClassName);
            // Requires a public no-argument constructor on the pool class.
            DataSource pool = (DataSource) poolCls.newInstance();
            setPoolProperties(pool, dataSourceConfig);
            //记录创建的druid池次数
            GlobalMetrics.Current.getnDruidPoolCreated().incrementAndGet();
            return pool;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached when the pool class cannot be loaded or instantiated.
        throw new RuntimeException("连接池" + fullClassName + "创建失败");
    }

    private void setPoolProperties(Object pool, Map<String, Object> jdbcCfg) {
        Bean.setObjectValueByFieldName(pool, jdbcCfg);
    }

    private  String getPoolAliasName(DATA_SOURCE_TYPE type, String url, String user, String password,DBPoolParameter parameter) {
        if(parameter == null){
            parameter = DBPoolParameter.DEFAULT;
        }
        // The URL is kept whole, so URLs that differ only in '\', '/' or '_' get their own pools.
        // For example, "host:5432/db_1" gives "<TYPE>||host:5432/db_1||u||<md5>||<param>_pool".
        StringBuilder beanName = new StringBuilder();
        beanName.append(type).append("||");
        // A null or empty URL drops its segment entirely, leaving the password represented only by
        // its MD5 hash as in every key.
        if (url != null && !url.isEmpty()) {
            beanName.append(url).append("||");
        }
        beanName.append(user).append("||").append(MD5.getMD5String(password));
        beanName.append("||").append(parameter.getName());
        beanName.append("_pool");
        return beanName.toString();
    }

    public static HashMap<String, DBPoolParameter> getPoolParameterMap() {
        return POOL_PARAMETER_MAP;
    }

    public static void setPoolParameterMap(HashMap<String, DBPoolParameter> poolParameterMap) {
        // Replaces the map reference; pools already cached keep the parameters they were built
        // with.
        POOL_PARAMETER_MAP = poolParameterMap;
    }

    public static Map<String, Object> getDruidpoolMetrics() {
        Map<String, Object> metrics = new LinkedHashMap<>();
        // poolCount covers every cached pool, and non-Druid pools still get an entry below,
        // holding an empty map.
        metrics.put("poolCount", POOL_CACHE.size());
        POOL_CACHE.forEach((poolKey, ds) -> {
            Map map = new LinkedHashMap<>();
            if (ds instanceof DruidDataSource) {
                DruidDataSource dds = (DruidDataSource) ds;
                map.put("poolingCount", dds.getPoolingCount());
                map.put("activeCount", dds.getActiveCount());
                map.put("createCount", dds.getCreateCount());
                map.put("acquireCount", dds.getConnectCount());
                map.put("returnCount", dds.getCloseCount());
                map.put("minIdle", dds.getMinIdle());
                map.put("maxActive", dds.getMaxActive());
                map.put("errorCount", dds.getErrorCount());
                //sql running
                map.put("runningSql", dds.getDataSourceStat().getRuningSqlList());
                map.put("statementExecuteCount", dds.getDataSourceStat().getStatementStat().getExecuteCount());
                map.put("statementRunningCount", dds.getDataSourceStat().getStatementStat().getRunningCount());
                map.put("statementErrorCount", dds.getDataSourceStat().getStatementStat().getErrorCount());
                //总sql耗时ms
                map.put("sqlTotalMs", dds.getDataSourceStat().getStatementStat().getMillisTotal());

                // Indexes 0 to 6 are read in order and labelled from under 1 ms to over 100 s, so
                // the array must have at least seven entries.
                long[] times = dds.getTransactionHistogramValues();
                Map<String, Long> histogramMap = new LinkedHashMap<>();
                histogramMap.put("<1   ms", times[0]);
                histogramMap.put("<10  ms", times[1]);
                histogramMap.put("<100 ms", times[2]);
                histogramMap.put("<1    s", times[3]);
                histogramMap.put("<10   s", times[4]);
                histogramMap.put("<100  s", times[5]);
                histogramMap.put(">100  s", times[6]);

                map.put("transactionHistogram", histogramMap);

            }
            metrics.put(poolKey, map);
        });
        return metrics;
    }
}
