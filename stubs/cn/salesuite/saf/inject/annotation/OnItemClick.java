/*
 * Stand-in for the SAF framework annotation cn.salesuite.saf.inject.annotation.OnItemClick: a
 * method that Injector calls (with the AdapterView, View, position and id) when a row of that list
 * is clicked.
 */
package cn.salesuite.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	int[] id();
}
