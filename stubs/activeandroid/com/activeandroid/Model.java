// Stands in for ActiveAndroid's Model: a row of its class's table, kept by save().
package com.activeandroid;

import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {
    /**
     * The row id, null until the model is saved or when it was not loaded from a row.
     */
    Long id;

    public Model() {
    }

    public final Long getId() {
        return id;
    }

    /**
     * A new model is inserted, and a unique column with ON CONFLICT REPLACE replaces the row that
     * already holds its value. A saved or loaded model replaces its own row by Id. The values go
     * in as parameters: strings as text (null as NULL), booleans as 1 or 0, doubles as reals and
     * other numbers as integers.
     */
    public final void save() {
        List<Field> columns = ActiveAndroid.columns(getClass());
        StringBuilder names = new StringBuilder("Id");
        StringBuilder marks = new StringBuilder("?");
        for (Field field : columns) {
            names.append(", \"").append(field.getAnnotation(Column.class).name()).append('"');
            marks.append(", ?");
        }
        String sql = "INSERT" + (id == null ? "" : " OR REPLACE") + " INTO \"" + ActiveAndroid.tableName(getClass())
                + "\" (" + names + ") VALUES (" + marks + ")";
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql);
        try {
            if (id == null) {
                statement.bindNull(1);
            } else {
                statement.bindLong(1, id);
            }
            for (int i = 0; i < columns.size(); i++) {
                Object value = columns.get(i).get(this);
                if (value == null) {
                    statement.bindNull(i + 2);
                } else if (value instanceof String) {
                    statement.bindString(i + 2, (String) value);
                } else if (value instanceof Boolean) {
                    statement.bindLong(i + 2, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double) {
                    statement.bindDouble(i + 2, (Double) value);
                } else {
                    statement.bindLong(i + 2, ((Number) value).longValue());
                }
            }
            id = statement.executeInsert();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            statement.close();
        }
    }
}
