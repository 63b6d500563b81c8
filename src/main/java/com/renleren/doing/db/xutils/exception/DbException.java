/*
 * Checked exception that carries either a plain message or a failing SQL or reflection call as its
 * cause.
 */
package com.renleren.doing.db.xutils.exception;

/**
 * 数据库操作失败（SQL 出错、实体无法映射等），调用方需捕获
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
