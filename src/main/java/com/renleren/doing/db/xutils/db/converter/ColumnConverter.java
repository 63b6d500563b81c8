/*
 * Contract for one field type: read a value from a cursor column or a string, convert it for
 * writing, and name its column type.
 */
package com.renleren.doing.db.xutils.db.converter;

import android.database.Cursor;

import com.renleren.doing.db.xutils.db.sqlite.ColumnDbType;

public interface ColumnConverter<T> {
    public T getFieldValue(final Cursor cursor, int index);

    public T getFieldValue(final String fieldStringValue);

    public Object fieldValue2ColumnValue(T fieldValue);

    public ColumnDbType getColumnDbType();
}
