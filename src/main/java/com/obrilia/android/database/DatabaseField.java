package com.obrilia.android.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field as a column of the model's table. An empty columnName means the field's
 * name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {

	String columnName() default "";

	boolean canBeNull() default true;

	boolean index() default false;

	boolean unique() default false;
}
