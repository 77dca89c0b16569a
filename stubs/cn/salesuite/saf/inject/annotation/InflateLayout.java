/*
 * Stand-in for the SAF framework annotation cn.salesuite.saf.inject.annotation.InflateLayout: the
 * layout that Injector.build inflates into a new view of the annotated class.
 */
package cn.salesuite.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface InflateLayout {
	int id();
}
