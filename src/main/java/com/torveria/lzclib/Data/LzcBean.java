/*
 * Runtime-retained field annotation, readable by reflection, with a true-value string defaulting
 * to "1" and three ignore flags defaulting to false.
 */
package com.torveria.lzclib.Data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface LzcBean {
    String trueValue() default "1";

    boolean isIgnore() default false;

    boolean isRequestIgnore() default false;

    boolean isBindXmlIgnore() default false;
}
