/*
 * Runs the generic DAO end to end on PostgreSQL: raw DDL goes through doExecuteSql, and a batched
 * parameterised insert gives explicit column types. A parameterised query then returns rows as
 * maps keyed by column label, and the pool is reset before exit.
 */
package com.gartalix.example;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.db.DbDataSource;
import com.gartalix.resources.sql.jdbc.IJDBCGenericDao;
import com.gartalix.type.Type;
import com.gartalix.type.Types;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Makes a data source for the local PostgreSQL (setting pg.host, default 127.0.0.1:5432), creates a
 * table, writes rows and reads them back.
 */
public class Example {
    public static void main(String[] args) {
        // The system property wins over PG_HOST, and an empty property is used as is, unlike in
        // TestSources.setting.
        String host = System.getProperty("pg.host", System.getenv().getOrDefault("PG_HOST", "127.0.0.1:5432"));
        DbDataSource dataSource = new DbDataSource(host + "/test", "postgres", "", Constants.DATA_SOURCE_TYPE.postgreSQL);
        IJDBCGenericDao dao = dataSource.genericDao();

        dao.doExecuteSql("drop table if exists example_city");
        dao.doExecuteSql("create table example_city (id serial primary key, name varchar(50), population integer)");
        // The Type array gives one Type per placeholder, in placeholder order.
        dao.doBatchExecuteSql("insert into example_city (name, population) values (?, ?)",
                Arrays.asList(new Object[]{"Lyon", 522250}, new Object[]{"Graz", 291072}, new Object[]{"Turku", 201863}),
                new Type[]{Types.STRING, Types.INTEGER}, 2);

        // Lyon and Graz pass the 250000 bound and print with Graz first; Turku is left out.
        List<Map<String, Object>> rows = dao.queryBySql("select name, population from example_city where population > ? order by name",
                new Object[]{250000});
        for (Map<String, Object> row : rows) {
            System.out.println(row.get("name") + ": " + row.get("population"));
        }
        dataSource.resetConnection();
    }
}
