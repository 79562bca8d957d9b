/*
 * Functions whose rendered form is a String of SQL.
 */
package com.gartalix.resources.dialect.function.sql;

import com.gartalix.resources.dialect.function.Function;

public interface SQLFunction extends Function<String> {
}
