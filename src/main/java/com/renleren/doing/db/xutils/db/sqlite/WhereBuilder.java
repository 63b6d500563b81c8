package com.renleren.doing.db.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 条件语句构造：WhereBuilder.b("u_id", "=", uid).and("other_id", "like", oid)
 * 列名和运算符写进语句，值一律作为 ? 参数绑定
 */
public class WhereBuilder {
	private final StringBuilder clause = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	/**
	 * 第一个条件
	 * 
	 * @param columnName 列名
	 * @param op 运算符，如 "="、"like"、"!="、">"、"<"
	 * @param value 值，null 配 "=" / "!=" 时写成 IS NULL / IS NOT NULL
	 */
	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(null, columnName, op, value);
		return builder;
	}

	/**
	 * 追加一个 AND 条件
	 */
	public WhereBuilder and(String columnName, String op, Object value) {
		append("AND", columnName, op, value);
		return this;
	}

	private void append(String conj, String columnName, String op, Object value) {
		if (conj != null) {
			clause.append(' ').append(conj).append(' ');
		}
		clause.append('"').append(columnName).append('"');
		if (value == null && "=".equals(op)) {
			clause.append(" IS NULL");
		} else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
			clause.append(" IS NOT NULL");
		} else {
			clause.append(' ').append(op).append(" ?");
			args.add(toColumnValue(value));
		}
	}

	/**
	 * 与实体存储时一致：boolean 存 1/0，char 存字符码
	 */
	private static Object toColumnValue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof Character) {
			return (int) ((Character) value).charValue();
		}
		return value;
	}

	/**
	 * 不含 WHERE 关键字的条件语句，值处为 ?
	 */
	public String getWhereClause() {
		return clause.toString();
	}

	/**
	 * 与 getWhereClause() 中 ? 依次对应的值
	 */
	public List<Object> getArgs() {
		return Collections.unmodifiableList(args);
	}

	@Override
	public String toString() {
		return clause.toString();
	}
}
