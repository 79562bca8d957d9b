/*
 * A single database action that may fail with SQLException.
 */
package com.gartalix.resources.sql;

import java.sql.SQLException;

public interface Execute {
    void execute() throws SQLException;
}
