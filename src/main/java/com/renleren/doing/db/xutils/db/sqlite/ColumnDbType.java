package com.renleren.doing.db.xutils.db.sqlite;

/**
 * 列在 SQLite 中的存储类型，名字即建表语句里写的类型
 */
public enum ColumnDbType {
	INTEGER, REAL, TEXT, BLOB
}
