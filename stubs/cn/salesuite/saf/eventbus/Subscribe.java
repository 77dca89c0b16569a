/*
 * Stand-in for the SAF framework annotation cn.salesuite.saf.eventbus.Subscribe: marks a
 * one-argument method that EventBus calls with every posted event of that argument's type.
 */
package cn.salesuite.saf.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
}
