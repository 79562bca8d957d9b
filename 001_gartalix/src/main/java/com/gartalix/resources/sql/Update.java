package com.gartalix.resources.sql;

import com.gartalix.resources.sql.jdbc.UpdateDataScroll;

import java.sql.SQLException;

/**
 * 执行JDBC update 的对象
 */
public interface Update {

	/**
	 * 设置批量更新的时候的 batch size
	 * @param batchSize
	 */
	public Update setBatchSize(int batchSize);

	/**
	 * 执行批量更新 
	 * 
	 * @param updateDataScroll
	 * @throws SQLException
	 */
	public void batchUpdate(UpdateDataScroll updateDataScroll) throws SQLException;

}
