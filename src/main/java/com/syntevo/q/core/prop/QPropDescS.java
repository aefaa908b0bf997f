package com.syntevo.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a String property on the {@code extends} clause of its class.
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface QPropDescS {
	String key();

	String def() default "";

	boolean needsRestart() default true;

	boolean experimental() default false;

	String alternates() default "";

	String desc();
}
