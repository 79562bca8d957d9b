/*
 * Supplies batch rows one at a time; size() gives the total that batchUpdate uses to detect a
 * final partial batch.
 */
package com.gartalix.resources.sql.jdbc;

public interface UpdateDataScroll {

  boolean hasNext();

  Object[] next();

  int size();
}
