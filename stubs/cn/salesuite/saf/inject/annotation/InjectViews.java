/*
 * Stand-in for the SAF framework annotation cn.salesuite.saf.inject.annotation.InjectViews: an
 * array field of views filled by Injector, one per id.
 */
package cn.salesuite.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectViews {
	int[] ids();
}
