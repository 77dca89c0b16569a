/*
 * Stand-in for the SAF framework annotation cn.salesuite.saf.inject.annotation.OnClick: a method
 * that Injector calls when a view with one of these ids is clicked.
 */
package cn.salesuite.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] id();
}
