// Stands in for ActiveAndroid's @Column: a model field stored in the column of this name.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * What SQLite does when a row would repeat a unique value: ABORT (its default) fails the
     * insert, REPLACE deletes the row that held the value first.
     */
    enum ConflictAction {
        ABORT, REPLACE
    }

    String name();

    boolean unique() default false;

    boolean notNull() default false;

    ConflictAction onUniqueConflict() default ConflictAction.ABORT;
}
