// Stands in for ActiveAndroid's setup: opens the app's SQLite database, makes the tables of the
// models it is given from their @Table and @Column, and maps rows to and from model fields.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";

    private static volatile SQLiteDatabase database;

    private ActiveAndroid() {
    }

    /**
     * Opens the database of this context, on every call, so a new context gets its own, and
     * creates the tables of the given models that it does not hold yet. Each table has the row id
     * column Id and one column per @Column field.
     */
    @SafeVarargs
    public static synchronized void initialize(Context context, Class<? extends Model>... models) {
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        for (Class<? extends Model> model : models) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                    .append(tableName(model)).append("\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(model)) {
                Column column = field.getAnnotation(Column.class);
                sql.append(", \"").append(column.name()).append("\" ").append(sqlType(field.getType()));
                if (column.notNull()) {
                    sql.append(" NOT NULL");
                }
                if (column.unique()) {
                    sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
                }
            }
            db.execSQL(sql.append(")").toString());
        }
        database = db;
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static String tableName(Class<? extends Model> model) {
        return model.getAnnotation(Table.class).name();
    }

    /**
     * The @Column fields of the model and of its superclasses, accessible.
     */
    static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = model; type != Model.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * int, long and boolean are stored as INTEGER (a boolean as 1 or 0), double as REAL and
     * String as TEXT.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        return type == double.class ? "REAL" : "INTEGER";
    }

    /**
     * Builds a model of this class from the cursor's current row, with its Id and every column.
     */
    public static <T extends Model> T read(Class<T> model, Cursor cursor) {
        try {
            T item = model.getDeclaredConstructor().newInstance();
            item.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : columns(model)) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> type = field.getType();
                if (type == int.class) {
                    field.setInt(item, cursor.getInt(index));
                } else if (type == long.class) {
                    field.setLong(item, cursor.getLong(index));
                } else if (type == boolean.class) {
                    field.setBoolean(item, cursor.getInt(index) != 0);
                } else if (type == double.class) {
                    field.setDouble(item, cursor.getDouble(index));
                } else {
                    field.set(item, cursor.getString(index));
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
