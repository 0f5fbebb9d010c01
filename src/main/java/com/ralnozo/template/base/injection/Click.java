/*
 * Marks a method with an array of int values, kept at run time so reflection can read them.
 */
package com.ralnozo.template.base.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Click {

    int[] value();

}
