/*
 * Holds an SQL string without parameter values, set once at construction; no other state is kept.
 */
package com.gartalix.resources.dialect.fgdb;

public class FGDBQuerySQLBuilder {

    String sqlWithoutParmsValue;

    public FGDBQuerySQLBuilder(String sqlWithoutParmsValue) {
        this.sqlWithoutParmsValue = sqlWithoutParmsValue;
    }

    public void Value(String sql,int index){

    }

}
