/*
 * Runtime-retained field annotation with two optional strings, both empty by default, so it can be
 * applied bare.
 */
package com.renleren.doing.db.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String column() default "";

    String defaultValue() default "";
}
