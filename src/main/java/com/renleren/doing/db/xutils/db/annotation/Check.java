/*
 * Annotation for fields with one required string, retained at runtime so reflection can read it.
 */
package com.renleren.doing.db.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Check {
    /**
     * Expression
     */
    String value();
}
