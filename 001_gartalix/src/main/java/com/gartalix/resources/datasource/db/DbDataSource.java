/*
 * Describes one JDBC database source by its URL, user, database type and an encoded password, and
 * hands out pooled javax.sql.DataSource objects through the JDBCPoolManager singleton. The manager
 * keys pools by these same fields plus the pool name. Unless the deprecated plain field is set,
 * password() decodes crypoPassword on each use, and mark, equals, hashCode and every pool call go
 * through it. Equality rests on URL, user, decoded password and type, and the id falls back to
 * mark() when unset. The deprecated query helpers borrow a pooled connection into dbconn and close
 * it after each call.
 */
package com.gartalix.resources.datasource.db;

import com.gartalix.commons.util.MD5;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.ADataSource;
import com.gartalix.resources.datasource.AbstractDataSource;
import com.gartalix.resources.datasource.IDataSource;
import com.gartalix.resources.datasource.PasswordCrypo;
import com.gartalix.resources.sql.jdbc.IJDBCGenericDao;
import com.gartalix.resources.sql.jdbc.JDBCGenericDaoImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Declares this class as the "db" data source for the listed type names, so one class serves all
 * of them and the type field tells them apart.
 */
@ADataSource(name = "db", types = "oracle,postgreSQL,kingbase,highgo,mysql,mysql8.0")
public class DbDataSource extends AbstractDataSource implements IDataSource {
    protected String url;
    protected String user;
    /**
     * 密码不能够明文存储，必须存储加密后的密码
     */
    @Deprecated
    protected String password;
    /**
     * Encoded form produced by PasswordCrypo.encode; password() decodes it whenever the deprecated
     * plain field is null.
     */
    protected String crypoPassword;
    /**
     * Used only by the deprecated getSqlQuery and executeSqlCommand helpers, which reuse it when
     * already set and close and clear it once a call has created a statement.
     */
    protected Connection dbconn = null;

    /**
     * Selects the DBPoolParameter entry in JDBCPoolManager's parameter map, and getPool throws if
     * no entry has this name. Outside this class it is set only through getDbDataSourcePool.
     */
    protected String poolName = "default_pool";

    DbDataSource() {
    }

    /**
     * A null password leaves crypoPassword null, which also drops the MD5 suffix from mark().
     */
    public DbDataSource(String id, String url, String user, String password, Constants.DATA_SOURCE_TYPE dataSourceType) {
        this.id = id;
        this.url = url;
        this.user = user;
        if (password != null) {
            this.crypoPassword = PasswordCrypo.encode(password);
        }
        this.dataSourceType = dataSourceType;
    }

    public String getCrypoPassword() {
        return crypoPassword;
    }

    public void setCrypoPassword(String crypoPassword) {
        this.crypoPassword = crypoPassword;
    }

    /**
     * Leaves id unset, so getId() returns mark() instead.
     */
    public DbDataSource(String url, String user, String password, Constants.DATA_SOURCE_TYPE dataSourceType) {
        this.url = url;
        this.user = user;
        if (password != null) {
            this.crypoPassword = PasswordCrypo.encode(password);
        }
        this.dataSourceType = dataSourceType;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getId() {
        // Without an explicit id, the mark string serves as the id, so two sources with equal
        // type, URL, user and password share an id.
        return id==null ? mark() : id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Deprecated
    public void setPassword(String password) {
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public Connection getDbconn() {
        return dbconn;
    }

    public void setDbconn(Connection dbconn) {
        this.dbconn = dbconn;
    }

    @Deprecated
    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return mark();
    }

    @Override
    public String mark() {
        if (crypoPassword != null) {
            // The parts are joined with '_'. For example, url "h:1521/orcl" and user "u" give
            // "<TYPE>_h:1521@orcl_u_<md5>". Sources that differ only in password get different
            // marks, and the mark (logged, and the id when none is set) carries no decodable password.
            return this.dataSourceType.name() + '_' + processURL(this.url) + '_' + this.user + "_" + MD5.getMD5String(this.password());
        } else {
            return this.dataSourceType.name() + '_' + processURL(this.url) + '_' + this.user;
        }
    }

    /**
     * Replaces every '/' with '@'; a null url throws here, and with it mark() and toString().
     */
    protected String processURL(String url) {
        return url.replaceAll("\\/", "@");
    }

    /**
     * The deprecated plain field, when set, takes precedence over the encoded one, so setPassword
     * overrides a password given to a constructor.
     */
    protected String password() {
        if (password != null) {
            return password;
        } else {
            return PasswordCrypo.decode(this.crypoPassword);
        }
    }

    /**
     * Builds a copy bound to another named pool. The constructor encodes the decoded password
     * again, so the copy equals this source (poolName is not part of equals) but draws from the
     * pool built with that name's parameters.
     */
    public DbDataSource getDbDataSourcePool(String poolName) {
        DbDataSource dbDataSource = new DbDataSource(this.id, this.url, this.user, this.password(), this.dataSourceType);
        dbDataSource.poolName = poolName;
        return dbDataSource;
    }

    @Override
    public DataSource connection() {
        // Returns the cached pool for this source's type, URL, user, password and pool parameters,
        // creating it on first use.
        return JDBCPoolManager.getInstance().
                getPool(this);
    }

    public synchronized void resetConnection(){
        // Closes and evicts the cached pool so the next connection() builds a new one; the removal
        // key is built with the default pool parameters.
        JDBCPoolManager.getInstance().
                remove(this.dataSourceType, this.url, this.user, this.password());
    }

    public synchronized void destory(){
        JDBCPoolManager.getInstance().
                remove(this.dataSourceType, this.url, this.user, this.password());
    }

    /**
     * Each call creates a new DAO bound to this source.
     */
    public IJDBCGenericDao genericDao() {
        return new JDBCGenericDaoImpl(this);
    }


    @Deprecated
    public ResultSet getSqlQuery(String sql) {
        Statement statement = null;
        try {
            // Reuses a connection left in dbconn; otherwise borrows one from the pool.
            if (dbconn == null) {
                dbconn = connection().getConnection();
            }
            statement = dbconn.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);
            if (resultSet == null) {
                throw new RuntimeException("获取表集合失败");
            }
            // A disconnected copy, so the rows stay readable after the statement closes below.
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(resultSet);
            return rows;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                    // Closing hands the pooled connection back, and dbconn is cleared so the next
                    // call borrows a fresh one.
                    dbconn.close();
                    dbconn = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after an SQLException, which is printed rather than thrown.
        return null;
    }

    @Deprecated
    public Boolean executeSqlCommand(String sql) {
        Statement statement = null;
        try {
            if (dbconn == null) {
                dbconn = connection().getConnection();
            }
            statement = dbconn.createStatement();
            return statement.execute(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                    dbconn.close();
                    dbconn = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // False here means an SQLException occurred; statement.execute also returns false for
        // update counts, so false alone does not tell the two cases apart.
        return false;
    }

    public void testConnection() throws Exception{
        // Opens and closes one direct DriverManager connection with a 5-second login timeout,
        // bypassing the pool; any failure propagates to the caller.
        JDBCPoolManager.getInstance().inValid(this.dataSourceType, this.url, this.user, this.password());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbDataSource that = (DbDataSource) o;

        // Compares decoded passwords, so equality holds whether the password came through a
        // constructor or the deprecated setter.
        return new EqualsBuilder()
                .append(url, that.url)
                .append(user, that.user)
                .append(password(), that.password())
                .append(dataSourceType, that.dataSourceType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, keeping hash-based lookups consistent with it.
        return new HashCodeBuilder(17, 37)
                .append(url)
                .append(user)
                .append(password())
                .append(dataSourceType)
                .toHashCode();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
