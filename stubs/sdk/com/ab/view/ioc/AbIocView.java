/*
 * Stand-in for AndBase's com.ab.view.ioc.AbIocView (the AndBase library is not served by any registry).
 * Marks an activity field to be filled with findViewById(id); the named methods are bound as listeners
 * by the activity's injection (BaseActivity).
 */
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {

	/** The view id. */
	int id();

	/** Name of a method (View) to call on click. */
	String click() default "";

	/** Name of a method (View) to call on long click. */
	String longClick() default "";

	/** Name of a method (AdapterView, View, int, long) to call on item click. */
	String itemClick() default "";

	/** Name of a method (AdapterView, View, int, long) to call on item long click. */
	String itemLongClick() default "";
}
