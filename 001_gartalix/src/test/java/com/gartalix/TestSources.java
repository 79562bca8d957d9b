package com.gartalix;

import com.gartalix.resources.Constants.DATA_SOURCE_TYPE;
import com.gartalix.resources.datasource.db.DbDataSource;

/**
 * The servers the tests use: settings pg.host and mysql.host (system properties, or PG_HOST and
 * MYSQL_HOST in the environment), defaulting to this machine.
 */
public class TestSources {

    public static String setting(String name, String fallback) {
        String value = System.getProperty(name);
        if (value == null || value.isEmpty()) {
            value = System.getenv(name.toUpperCase().replace('.', '_'));
        }
        return value == null || value.isEmpty() ? fallback : value;
    }

    public static DbDataSource postgres() {
        return new DbDataSource(setting("pg.host", "127.0.0.1:5432") + "/test", "postgres", "", DATA_SOURCE_TYPE.postgreSQL);
    }

    public static DbDataSource kingbase() {
        // the kingbase8 driver sends Kingbase's own type ids for bound parameters; simple mode binds them itself
        return new DbDataSource(setting("pg.host", "127.0.0.1:5432") + "/test?preferQueryMode=simple", "postgres", "", DATA_SOURCE_TYPE.kingbase);
    }

    public static DbDataSource mysql(String password) {
        return new DbDataSource(setting("mysql.host", "127.0.0.1:3306") + "/test?useSSL=false&allowPublicKeyRetrieval=true",
                "root", password, DATA_SOURCE_TYPE.mysql);
    }
}
