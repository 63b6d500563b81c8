/*
 * Maps Boolean fields to INTEGER columns, writing true as 1, false as 0 and null as null.
 */
package com.renleren.doing.db.xutils.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.renleren.doing.db.xutils.db.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {
    @Override
    public Boolean getFieldValue(Cursor cursor, int index) {
        // Any non-null number other than 1 reads as false; a stored 2 gives false.
        return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
    }

    @Override
    public Boolean getFieldValue(final String fieldStringValue) {
        // One-character input is true only for "1"; longer input goes through Boolean.valueOf, so
        // "TRUE" gives true and "yes" gives false.
        return TextUtils.isEmpty(fieldStringValue) ? null :
                (fieldStringValue.length() == 1 ?
                        "1".equals(fieldStringValue) : Boolean.valueOf(fieldStringValue));
    }

    @Override
    public Object fieldValue2ColumnValue(Boolean fieldValue) {
        return fieldValue == null ? null : fieldValue ? 1 : 0;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
