// Stands in for ActiveAndroid's From: the table, conditions and order of a Select or Delete, run
// on the database opened by ActiveAndroid.initialize.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> table;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    /**
     * Each clause is SQL with a ? for each argument. Clauses join in call order with AND (where,
     * and) or OR (or), without parentheses. Arguments are bound as parameters, a Boolean as 1 or
     * 0; SQLite compares them as numbers against INTEGER and REAL columns.
     */
    public From where(String clause, Object... args) {
        return append(" AND ", clause, args);
    }

    public From and(String clause, Object... args) {
        return append(" AND ", clause, args);
    }

    public From or(String clause, Object... args) {
        return append(" OR ", clause, args);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    private From append(String join, String clause, Object[] args) {
        if (where.length() > 0) {
            where.append(join);
        }
        where.append(clause);
        for (Object arg : args) {
            if (arg instanceof Boolean) {
                arguments.add((Boolean) arg ? "1" : "0");
            } else {
                arguments.add(String.valueOf(arg));
            }
        }
        return this;
    }

    private String sql(String head) {
        return head + " FROM \"" + ActiveAndroid.tableName(table) + "\""
                + (where.length() > 0 ? " WHERE " + where : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "");
    }

    /**
     * Select: the matching rows in order, as a new mutable list, empty when none matches.
     * Delete: deletes the matching rows (all rows without a condition) and returns an empty list.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String[] args = arguments.toArray(new String[0]);
        List<T> rows = new ArrayList<>();
        if (delete) {
            db.execSQL(sql("DELETE"), args);
            return rows;
        }
        Cursor cursor = db.rawQuery(sql("SELECT *"), args);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) ActiveAndroid.read(table, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * The first matching row, or null when none matches.
     */
    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        return (int) DatabaseUtils.longForQuery(ActiveAndroid.getDatabase(), sql("SELECT COUNT(*)"),
                arguments.toArray(new String[0]));
    }
}
