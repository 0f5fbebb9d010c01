/*
 * Marks a field with one int value, kept at run time so reflection can read it.
 */
package com.ralnozo.template.base.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {

    int value();

}
