/*
 * Stand-in for the SAF framework annotation cn.salesuite.saf.inject.annotation.InjectExtra: a
 * field filled by Injector from the activity intent extra of that key (the field name when no key
 * is given).
 */
package cn.salesuite.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectExtra {
	String key() default "";
}
