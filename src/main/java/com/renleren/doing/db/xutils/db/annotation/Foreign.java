/*
 * Runtime-retained field annotation; foreign must always be given, while column may be omitted and
 * defaults to empty.
 */
package com.renleren.doing.db.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Foreign {

    String column() default "";

    String foreign();
}
