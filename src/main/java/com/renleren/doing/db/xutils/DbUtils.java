/*
 * Maps plain Java objects to SQLite rows by reflection and runs insert, update, delete and select
 * statements for them. create hands out one DbUtils per database file. Each public operation first
 * resolves the class's TableInfo from the shared TABLES cache, then creates the table once per
 * instance through createTableIfNotExist, then builds SQL with quoted names and ? placeholders.
 * Values pass through the per-type converters in CONVERTERS, both when they are bound in bindArgs
 * and when rows are read back in readEntity. Any SQLException or reflection failure is rethrown as
 * DbException.
 */
package com.renleren.doing.db.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.renleren.doing.db.xutils.db.annotation.Check;
import com.renleren.doing.db.xutils.db.annotation.Column;
import com.renleren.doing.db.xutils.db.annotation.Id;
import com.renleren.doing.db.xutils.db.annotation.NoAutoIncrement;
import com.renleren.doing.db.xutils.db.annotation.NotNull;
import com.renleren.doing.db.xutils.db.annotation.Table;
import com.renleren.doing.db.xutils.db.annotation.Transient;
import com.renleren.doing.db.xutils.db.annotation.Unique;
import com.renleren.doing.db.xutils.db.converter.BooleanColumnConverter;
import com.renleren.doing.db.xutils.db.converter.CharColumnConverter;
import com.renleren.doing.db.xutils.db.converter.ColumnConverter;
import com.renleren.doing.db.xutils.db.sqlite.ColumnDbType;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.db.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 实体对象与 SQLite 表的映射存取。
 * 表名为类名（或 @Table(name)），字段 id（或 @Id）为主键，int/long 主键自增（@NoAutoIncrement 除外）；
 * 其余非 static、非 transient、无 @Transient 的 String/数值/boolean/char 字段为列。表在第一次使用时建立。
 * 所有值都以 ? 参数绑定。
 */
public class DbUtils {
	/**
	 * create derives both its cache key and the opened file from this name, so every caller of
	 * create shares one database file.
	 */
	private static final String DB_NAME = "doing.db";

	/**
	 * 按数据库文件路径缓存，同一个文件只打开一次
	 */
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	/**
	 * One mapping per entity class, built on first use by tableOf and shared by all instances;
	 * tableOf's class-level lock guards it.
	 */
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();
	/**
	 * Keyed by exact field type, so a field whose type is not a key here, such as an enum or a
	 * List, is skipped as a column. The static block fills it and afterwards it is only read.
	 */
	private static final Map<Class<?>, ColumnConverter<?>> CONVERTERS = new HashMap<Class<?>, ColumnConverter<?>>();

	static {
		// The primitive and boxed forms of each type share one converter, so an int field and an
		// Integer field get the same column type and the same read logic.
		ColumnConverter<?> converter = new BooleanColumnConverter();
		CONVERTERS.put(boolean.class, converter);
		CONVERTERS.put(Boolean.class, converter);
		converter = new CharColumnConverter();
		CONVERTERS.put(char.class, converter);
		CONVERTERS.put(Character.class, converter);
		converter = new BasicColumnConverter(String.class, ColumnDbType.TEXT);
		CONVERTERS.put(String.class, converter);
		converter = new BasicColumnConverter(Integer.class, ColumnDbType.INTEGER);
		CONVERTERS.put(int.class, converter);
		CONVERTERS.put(Integer.class, converter);
		converter = new BasicColumnConverter(Long.class, ColumnDbType.INTEGER);
		CONVERTERS.put(long.class, converter);
		CONVERTERS.put(Long.class, converter);
		converter = new BasicColumnConverter(Short.class, ColumnDbType.INTEGER);
		CONVERTERS.put(short.class, converter);
		CONVERTERS.put(Short.class, converter);
		converter = new BasicColumnConverter(Byte.class, ColumnDbType.INTEGER);
		CONVERTERS.put(byte.class, converter);
		CONVERTERS.put(Byte.class, converter);
		converter = new BasicColumnConverter(Double.class, ColumnDbType.REAL);
		CONVERTERS.put(double.class, converter);
		CONVERTERS.put(Double.class, converter);
		converter = new BasicColumnConverter(Float.class, ColumnDbType.REAL);
		CONVERTERS.put(float.class, converter);
		CONVERTERS.put(Float.class, converter);
	}

	private final SQLiteDatabase database;
	/**
	 * 本库中已确认存在的表
	 */
	private final Set<String> existingTables = new HashSet<String>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 打开（必要时创建）应用的数据库 doing.db
	 */
	public static synchronized DbUtils create(Context context) {
		// The cache key is the resolved file path, checked before anything is opened. A second
		// call returns the same instance and connection.
		String path = context.getDatabasePath(DB_NAME).getPath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	/**
	 * 插入一行；自增主键插入后写回实体的 id 字段
	 */
	public void save(Object entity) throws DbException {
		// tableOf throws DbException when the class has no id field. Otherwise the table is
		// created if this instance has not seen it yet.
		TableInfo table = tableOf(entity.getClass());
		createTableIfNotExist(table);
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		// With an auto-increment key the id column is left out so that SQLite assigns it;
		// otherwise the entity's own id value is inserted first. Example: a class with an int id
		// and a String name gives INSERT INTO "C" ("name") VALUES (?).
		if (!table.autoIncrement) {
			columns.add(table.id);
		}
		columns.addAll(table.columns);
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(table.name)).append(" (");
		StringBuilder values = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sql.append(", ");
				values.append(", ");
			}
			sql.append(quote(columns.get(i).name));
			values.append('?');
			// Values are collected in placeholder order because bindArgs binds by position.
			args.add(columnValue(entity, columns.get(i)));
		}
		sql.append(") VALUES (").append(values).append(')');
		try {
			SQLiteStatement statement = database.compileStatement(sql.toString());
			try {
				bindArgs(statement, args);
				// For an INTEGER PRIMARY KEY AUTOINCREMENT column the rowid is the key, so writing
				// it back makes the entity match its new row.
				long rowId = statement.executeInsert();
				if (table.autoIncrement) {
					setId(entity, table.id.field, rowId);
				}
			} finally {
				// Runs even when binding or inserting throws, so the compiled statement is not
				// leaked.
				statement.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * 按条件更新；给出列名时只更新这些列，否则更新除主键外的所有列
	 */
	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		// Builds UPDATE with SET values taken from the entity and WHERE arguments appended after
		// them, matching the placeholder order.
		TableInfo table = tableOf(entity.getClass());
		createTableIfNotExist(table);
		// Names are matched against column names after @Id/@Column renaming, not against field
		// names, and names that match no column are ignored. The id column is not in
		// table.columns, so it is never updated. If every given name misses, the SET list comes
		// out empty and the SQL fails as a DbException.
		Set<String> names = new HashSet<String>(Arrays.asList(updateColumnNames));
		StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		boolean first = true;
		for (ColumnInfo column : table.columns) {
			if (names.isEmpty() || names.contains(column.name)) {
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append(quote(column.name)).append(" = ?");
				args.add(columnValue(entity, column));
			}
		}
		// With a null whereBuilder every row of the table receives these values.
		if (whereBuilder != null) {
			sql.append(" WHERE ").append(whereBuilder.getWhereClause());
			args.addAll(whereBuilder.getArgs());
		}
		executeUpdateDelete(sql.toString(), args);
	}

	/**
	 * 按主键删除实体对应的行
	 */
	public void delete(Object entity) throws DbException {
		// Deletes the row whose key equals the entity's current id field value.
		TableInfo table = tableOf(entity.getClass());
		createTableIfNotExist(table);
		// An entity that was never saved still has id 0 when the id is an auto-increment int, and
		// SQLite never assigns 0, so no row matches.
		String sql = "DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.name) + " = ?";
		executeUpdateDelete(sql, Collections.singletonList(columnValue(entity, table.id)));
	}

	/**
	 * 按条件删除；条件为 null 时删除全部
	 */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		// A null whereBuilder deletes every row but keeps the table.
		TableInfo table = tableOf(entityType);
		createTableIfNotExist(table);
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(table.name));
		List<Object> args = new ArrayList<Object>();
		if (whereBuilder != null) {
			sql.append(" WHERE ").append(whereBuilder.getWhereClause());
			args.addAll(whereBuilder.getArgs());
		}
		executeUpdateDelete(sql.toString(), args);
	}

	/**
	 * Empties the table, creating it first if it does not exist yet.
	 */
	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	/**
	 * 第一条符合条件的记录，没有时为 null
	 */
	public <T> T findFirst(Selector<T> selector) throws DbException {
		// query appends LIMIT 1, so at most one row is read.
		List<T> list = query(selector, true);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 所有符合条件的记录，没有时为空列表
	 */
	public <T> List<T> findAll(Selector<T> selector) throws DbException {
		return query(selector, false);
	}

	/**
	 * Asks sqlite_master directly rather than existingTables, and never creates the table. It
	 * therefore reports false for a table that the other methods would create on first use.
	 */
	public boolean tableIsExist(Class<?> entityType) throws DbException {
		return tableExists(tableOf(entityType).name);
	}

	/**
	 * Appends the selector's WHERE and ORDER BY strings verbatim and binds the arguments by
	 * position. Every row becomes a new entity through readEntity before the cursor is closed.
	 */
	private <T> List<T> query(Selector<T> selector, boolean first) throws DbException {
		TableInfo table = tableOf(selector.getEntityType());
		createTableIfNotExist(table);
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
		final List<Object> args = new ArrayList<Object>();
		WhereBuilder whereBuilder = selector.getWhereBuilder();
		if (whereBuilder != null) {
			sql.append(" WHERE ").append(whereBuilder.getWhereClause());
			args.addAll(whereBuilder.getArgs());
		}
		String orderBy = selector.getOrderBy();
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		if (first) {
			sql.append(" LIMIT 1");
		}
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// 通过 CursorFactory 拿到 SQLiteQuery，按值的类型绑定参数
			cursor = database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
						SQLiteQuery query) {
					// args is final so the anonymous factory can capture it; that is also why
					// rawQueryWithFactory gets null selectionArgs below.
					bindArgs(query, args);
					return new SQLiteCursor(masterQuery, editTable, query);
				}
			}, sql.toString(), null, null);
			while (cursor.moveToNext()) {
				// A failure while reading any row aborts the whole query with DbException.
				result.add(readEntity(selector.getEntityType(), table, cursor));
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Needs a no-argument constructor, which may be private because setAccessible is used; a
	 * missing one surfaces as DbException. Fields without a matching result column keep whatever
	 * the constructor set.
	 */
	private <T> T readEntity(Class<T> entityType, TableInfo table, Cursor cursor) throws DbException {
		try {
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			readColumn(entity, table.id, cursor);
			for (ColumnInfo column : table.columns) {
				readColumn(entity, column, cursor);
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	private void readColumn(Object entity, ColumnInfo column, Cursor cursor) throws IllegalAccessException {
		// getColumnIndex gives -1 when the result lacks the column, for example a field added
		// after the table was created, since CREATE TABLE IF NOT EXISTS does not alter an existing
		// table. The field then keeps its constructed value.
		int index = cursor.getColumnIndex(column.name);
		if (index < 0) {
			return;
		}
		Object value = column.converter.getFieldValue(cursor, index);
		// 基本类型字段遇到 NULL 保留默认值
		if (value != null || !column.field.getType().isPrimitive()) {
			column.field.set(entity, value);
		}
	}

	/**
	 * Shared by update and both deletes. The affected-row count is discarded, so a WHERE that
	 * matches nothing raises no error.
	 */
	private void executeUpdateDelete(String sql, List<Object> args) throws DbException {
		try {
			SQLiteStatement statement = database.compileStatement(sql);
			try {
				bindArgs(statement, args);
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Synchronized on the instance so that two threads do not both run CREATE. The name is
	 * remembered even when the table already existed, so later calls skip the sqlite_master
	 * lookup. execAfterTableCreated runs only when the table is created here.
	 */
	private synchronized void createTableIfNotExist(TableInfo table) throws DbException {
		if (existingTables.contains(table.name)) {
			return;
		}
		if (!tableExists(table.name)) {
			try {
				database.execSQL(table.createSql);
				if (!TextUtils.isEmpty(table.execAfterTableCreated)) {
					database.execSQL(table.execAfterTableCreated);
				}
			} catch (SQLException e) {
				throw new DbException(e);
			}
		}
		existingTables.add(table.name);
	}

	private boolean tableExists(String tableName) throws DbException {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName });
			// COUNT(*) yields exactly one row, so the count alone decides the result.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Object columnValue(Object entity, ColumnInfo column) throws DbException {
		ColumnConverter<Object> converter = (ColumnConverter<Object>) column.converter;
		try {
			Object value = column.field.get(entity);
			if (value == null && !TextUtils.isEmpty(column.defaultValue)) {
				value = converter.getFieldValue(column.defaultValue);
			}
			return converter.fieldValue2ColumnValue(value);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/**
	 * The rowid is a long. For int or Integer fields it is cast, which keeps only the low 32 bits
	 * of rowids above Integer.MAX_VALUE.
	 */
	private static void setId(Object entity, Field idField, long rowId) throws DbException {
		Class<?> type = idField.getType();
		try {
			if (type == int.class || type == Integer.class) {
				idField.set(entity, (int) rowId);
			} else {
				idField.set(entity, rowId);
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Argument i binds to placeholder i+1. Double and Float bind as REAL, other Numbers bind as
	 * INTEGER through longValue, byte[] binds as a BLOB, and anything else binds as its toString
	 * text. Example: [5, 2.5f, "a"] binds 5L, 2.5 and 'a'.
	 */
	private static void bindArgs(SQLiteProgram program, List<Object> args) {
		for (int i = 0; i < args.size(); i++) {
			Object value = args.get(i);
			int index = i + 1;
			if (value == null) {
				program.bindNull(index);
			} else if (value instanceof Double || value instanceof Float) {
				program.bindDouble(index, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				program.bindLong(index, ((Number) value).longValue());
			} else if (value instanceof byte[]) {
				program.bindBlob(index, (byte[]) value);
			} else {
				program.bindString(index, value.toString());
			}
		}
	}

	/**
	 * Double quotes make SQLite read a name such as order as an identifier, not as a keyword.
	 */
	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/**
	 * Static and synchronized, so the class lock serializes building and each class is reflected
	 * on once. If TableInfo throws, nothing is cached and the next call tries again.
	 */
	private static synchronized TableInfo tableOf(Class<?> entityType) throws DbException {
		TableInfo table = TABLES.get(entityType);
		if (table == null) {
			table = new TableInfo(entityType);
			TABLES.put(entityType, table);
		}
		return table;
	}

	/**
	 * 实体类对应的表结构
	 */
	private static class TableInfo {
		final String name;
		final String execAfterTableCreated;
		final ColumnInfo id;
		final boolean autoIncrement;
		/**
		 * Holds every mapped field except the key.
		 */
		final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		final String createSql;

		TableInfo(Class<?> entityType) throws DbException {
			Table table = entityType.getAnnotation(Table.class);
			// An @Table with an empty name falls back to the simple class name, so same-named
			// classes in different packages share one table.
			name = table != null && !TextUtils.isEmpty(table.name()) ? table.name() : entityType.getSimpleName();
			execAfterTableCreated = table != null ? table.execAfterTableCreated() : null;

			// 父类字段在前
			List<Class<?>> hierarchy = new ArrayList<Class<?>>();
			// Walks up to but excluding Object, inserting each class at the front. For C extends B
			// the order is B, C, so inherited fields come first.
			for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
				hierarchy.add(0, c);
			}
			ColumnInfo annotatedId = null;
			ColumnInfo namedId = null;
			for (Class<?> c : hierarchy) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					// Static fields, fields with the transient keyword, compiler-generated
					// synthetic fields and fields marked @Transient never become columns.
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
							|| field.getAnnotation(Transient.class) != null) {
						continue;
					}
					ColumnConverter<?> converter = CONVERTERS.get(field.getType());
					if (converter == null) {
						// 不支持的类型不入库
						continue;
					}
					// Entity fields are usually private, so reflective get and set need this.
					field.setAccessible(true);
					ColumnInfo column = new ColumnInfo(field, converter);
					// @Id wins over a field named id. If several fields qualify, the last one in
					// hierarchy order is kept. The chosen field is added to columns here and
					// removed below.
					if (field.getAnnotation(Id.class) != null) {
						annotatedId = column;
					} else if (field.getName().equals("id")) {
						namedId = column;
					}
					columns.add(column);
				}
			}
			// Example: a private int id with no @Id becomes the key through namedId.
			id = annotatedId != null ? annotatedId : namedId;
			if (id == null) {
				throw new DbException(entityType.getName() + " has no id field");
			}
			// ColumnInfo has no equals override, so removal goes by identity and takes out exactly
			// the chosen key.
			columns.remove(id);
			Class<?> idType = id.field.getType();
			// Only int or long keys can auto-increment, and @NoAutoIncrement turns that off; a
			// String key is always inserted from the entity.
			autoIncrement = (idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class)
					&& id.field.getAnnotation(NoAutoIncrement.class) == null;

			// Columns follow in the order collected above, each typed by the enum name of its
			// converter's ColumnDbType. Example: an int id, a String name and a long time give
			// CREATE TABLE IF NOT EXISTS "C" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "name" TEXT,
			// "time" INTEGER).
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
			sql.append(quote(id.name)).append(' ').append(id.converter.getColumnDbType()).append(" PRIMARY KEY");
			if (autoIncrement) {
				sql.append(" AUTOINCREMENT");
			}
			for (ColumnInfo column : columns) {
				sql.append(", ").append(quote(column.name)).append(' ').append(column.converter.getColumnDbType());
				if (column.unique) {
					sql.append(" UNIQUE");
				}
				if (column.notNull) {
					sql.append(" NOT NULL");
				}
				// The @Check text is inserted into the SQL verbatim.
				if (column.check != null) {
					sql.append(" CHECK(").append(column.check).append(')');
				}
			}
			sql.append(')');
			createSql = sql.toString();
		}
	}

	/**
	 * 字段与列的对应
	 */
	private static class ColumnInfo {
		final Field field;
		final ColumnConverter<?> converter;
		final String name;
		final String defaultValue;
		final boolean unique;
		final boolean notNull;
		final String check;

		ColumnInfo(Field field, ColumnConverter<?> converter) {
			this.field = field;
			this.converter = converter;
			Id id = field.getAnnotation(Id.class);
			Column column = field.getAnnotation(Column.class);
			if (id != null && !TextUtils.isEmpty(id.column())) {
				name = id.column();
			} else if (column != null && !TextUtils.isEmpty(column.column())) {
				name = column.column();
			} else {
				name = field.getName();
			}
			// Null when there is no @Column, which columnValue treats the same as an empty
			// default.
			defaultValue = column != null ? column.defaultValue() : null;
			unique = field.getAnnotation(Unique.class) != null;
			notNull = field.getAnnotation(NotNull.class) != null;
			Check check = field.getAnnotation(Check.class);
			this.check = check != null ? check.value() : null;
		}
	}

	/**
	 * String 与数值类型的读写；空文本读作 null
	 */
	private static class BasicColumnConverter implements ColumnConverter<Object> {
		private final Class<?> type;
		private final ColumnDbType dbType;

		BasicColumnConverter(Class<?> type, ColumnDbType dbType) {
			this.type = type;
			this.dbType = dbType;
		}

		/**
		 * SQL NULL becomes null for every type. Byte has no Cursor getter, so the int is narrowed
		 * to its low 8 bits (300 reads as 44). The final branch serves Float, the only other
		 * registered type.
		 */
		@Override
		public Object getFieldValue(Cursor cursor, int index) {
			if (cursor.isNull(index)) {
				return null;
			}
			if (type == String.class) {
				return cursor.getString(index);
			} else if (type == Integer.class) {
				return cursor.getInt(index);
			} else if (type == Long.class) {
				return cursor.getLong(index);
			} else if (type == Short.class) {
				return cursor.getShort(index);
			} else if (type == Byte.class) {
				return (byte) cursor.getInt(index);
			} else if (type == Double.class) {
				return cursor.getDouble(index);
			} else {
				return cursor.getFloat(index);
			}
		}

		@Override
		public Object getFieldValue(String fieldStringValue) {
			if (TextUtils.isEmpty(fieldStringValue)) {
				return null;
			}
			if (type == String.class) {
				return fieldStringValue;
			} else if (type == Integer.class) {
				return Integer.valueOf(fieldStringValue);
			} else if (type == Long.class) {
				return Long.valueOf(fieldStringValue);
			} else if (type == Short.class) {
				return Short.valueOf(fieldStringValue);
			} else if (type == Byte.class) {
				return Byte.valueOf(fieldStringValue);
			} else if (type == Double.class) {
				return Double.valueOf(fieldStringValue);
			} else {
				return Float.valueOf(fieldStringValue);
			}
		}

		/**
		 * Values pass through unchanged; bindArgs chooses the binding from the runtime type.
		 */
		@Override
		public Object fieldValue2ColumnValue(Object fieldValue) {
			return fieldValue;
		}

		@Override
		public ColumnDbType getColumnDbType() {
			return dbType;
		}
	}
}
