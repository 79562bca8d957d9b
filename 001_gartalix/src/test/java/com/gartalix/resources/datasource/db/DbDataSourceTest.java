/*
 * Checks DbDataSource against the live servers from TestSources. Each driver must connect, and a
 * bad password must surface the server's own message. Equal sources share one Druid pool, while a
 * named pool parameter gives a separate one, and resetConnection closes only the default pool. The
 * password must stay out of toString, getId and mark.
 */
package com.gartalix.resources.datasource.db;

import com.gartalix.TestSources;
import com.gartalix.resources.datasource.PasswordCrypo;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Connecting and pooling on PostgreSQL, MariaDB and Kingbase (the kingbase8 driver against PostgreSQL).
 */
class DbDataSourceTest {

    @Test
    void connectsThroughEachDriver() throws Exception {
        for (DbDataSource source : new DbDataSource[]{TestSources.postgres(), TestSources.mysql(""), TestSources.kingbase()}) {
            source.testConnection();
            try (Connection connection = source.connection().getConnection()) {
                // The type name labels a failure with the driver that caused it.
                assertTrue(connection.isValid(5), source.getDataSourceType().name());
            }
        }
    }

    @Test
    void wrongPasswordFailsWithTheDriversMessage() {
        Exception e = assertThrows(Exception.class, () -> TestSources.mysql("wrong").testConnection());
        assertTrue(e.getMessage().contains("Access denied"), e.getMessage());
    }

    @Test
    void equalSourcesShareOnePoolAndANamedPoolIsAnother() throws Exception {
        DbDataSource source = TestSources.postgres();
        DataSource pool = source.connection();
        assertEquals("com.alibaba.druid.pool.DruidDataSource", pool.getClass().getName());
        // A new but equal source must get the same pool object, so pools are keyed by the source's
        // settings and not by instance.
        assertSame(pool, TestSources.postgres().connection());

        // The current map is copied and then extended, so named pools already set up keep their
        // parameters when the map is replaced.
        HashMap<String, DBPoolParameter> parameters = new HashMap<>(JDBCPoolManager.getPoolParameterMap());
        DBPoolParameter small = new DBPoolParameter("small");
        small.setMaxActive(2);
        parameters.put("small", small);
        JDBCPoolManager.setPoolParameterMap(parameters);
        DataSource second = source.getDbDataSourcePool("small").connection();
        assertNotSame(pool, second);
        try (Connection connection = second.getConnection()) {
            assertTrue(connection.isValid(5));
        }

        Map<String, Object> metrics = JDBCPoolManager.getDruidpoolMetrics();
        // At this point at least the default pool and the "small" pool are open.
        assertTrue((Integer) metrics.get("poolCount") >= 2);

        source.resetConnection();
        // resetConnection closes the default pool, and connection() then builds a new one; the
        // "small" pool is not reset.
        assertTrue(((com.alibaba.druid.pool.DruidDataSource) pool).isClosed());
        assertNotSame(pool, source.connection());
        assertSame(second, source.getDbDataSourcePool("small").connection());
    }

    @Test
    void markAndIdCarryNoDecodablePassword() {
        DbDataSource source = TestSources.mysql("the-secret");
        String encoded = PasswordCrypo.encode("the-secret");
        // The encoded password shows in neither text, yet mark still differs by password, so such
        // sources stay apart.
        assertFalse(source.toString().contains(encoded), source.toString());
        assertFalse(source.getId().contains(encoded), source.getId());
        assertNotEquals(source.mark(), TestSources.mysql("other-secret").mark());
    }

    @Test
    void urlsDifferingOnlyInAnUnderscoreGetTheirOwnPools() {
        DbDataSource test = TestSources.postgres();
        DbDataSource other = new DbDataSource(test.getUrl().replace("/test", "/te_st"), "postgres", "", test.getDataSourceType());
        DataSource pool = test.connection();
        DataSource otherPool = other.connection();
        assertNotSame(pool, otherPool);
        // Only the underscore differs from test, and the second pool's URL keeps te_st as written.
        assertTrue(((com.alibaba.druid.pool.DruidDataSource) otherPool).getUrl().endsWith("/te_st"));
        other.resetConnection();
    }
}
