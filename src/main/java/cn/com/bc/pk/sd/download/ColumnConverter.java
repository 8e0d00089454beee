/*
 * Converts field values of type T to and from a database column: it reads from a Cursor or a
 * string, writes a column value and names the column type.
 */
package cn.com.bc.pk.sd.download;

import android.database.Cursor;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

public interface ColumnConverter<T extends Object>
{
    T getFieldValue(final Cursor cursor, int index);

    T getFieldValue(final String fieldStringValue);

    Object fieldValue2ColumnValue(final T fieldValue);

    ColumnDbType getColumnDbType();
}
