/*
 * Runtime-retained field annotation; both targetColumn and valueColumn must be given wherever it
 * is used.
 */
package com.renleren.doing.db.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Finder {
    String targetColumn();

    String valueColumn();
}
