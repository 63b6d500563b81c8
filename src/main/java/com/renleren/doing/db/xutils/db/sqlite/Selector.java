/*
 * Collects an entity class, one optional WhereBuilder and ORDER BY terms through chained calls,
 * which DbUtils reads back through the getters when it builds a SELECT. and requires an earlier
 * where, because whereBuilder stays null until where is called.
 */
package com.renleren.doing.db.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件：Selector.from(Entity.class).where(...).and(...).orderBy(...)
 */
public class Selector<T> {
	private final Class<T> entityType;
	private WhereBuilder whereBuilder;
	private final List<String> orderBys = new ArrayList<String>();

	private Selector(Class<T> entityType) {
		this.entityType = entityType;
	}

	public static <T> Selector<T> from(Class<T> entityType) {
		return new Selector<T>(entityType);
	}

	public Selector<T> where(String columnName, String op, Object value) {
		// A second where call discards the earlier conditions and their arguments.
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector<T> and(String columnName, String op, Object value) {
		whereBuilder.and(columnName, op, value);
		return this;
	}

	/**
	 * 升序
	 */
	public Selector<T> orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	public Selector<T> orderBy(String columnName, boolean desc) {
		// Column names are quoted and terms keep their call order, so orderBy("a").orderBy("b",
		// true) yields "a" ASC, "b" DESC.
		orderBys.add("\"" + columnName + "\"" + (desc ? " DESC" : " ASC"));
		return this;
	}

	public Class<T> getEntityType() {
		return entityType;
	}

	/**
	 * 未设条件时为 null
	 */
	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	/**
	 * 不含 ORDER BY 关键字的排序语句，未设排序时为 null
	 */
	public String getOrderBy() {
		// Joins the terms with commas for DbUtils to append after ORDER BY.
		if (orderBys.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < orderBys.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(orderBys.get(i));
		}
		return sb.toString();
	}
}
