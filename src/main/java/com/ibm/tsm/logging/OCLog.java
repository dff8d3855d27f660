package com.ibm.tsm.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a call to be logged in its group, with its arguments when log_parms is set. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface OCLog {
	OCLogGroups group();

	OCLogLevel level();

	boolean log_parms() default false;
}
