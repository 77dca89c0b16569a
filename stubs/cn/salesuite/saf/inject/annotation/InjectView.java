/*
 * Stand-in for the SAF framework annotation cn.salesuite.saf.inject.annotation.InjectView: a view
 * field filled by Injector; with no id the field name is the view id name.
 */
package cn.salesuite.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
	int id() default 0;
}
