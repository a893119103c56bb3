/*
 * Replacement written for this project of the xUtils 2 OnClick annotation, which no registry
 * serves. ViewUtils.inject makes a click on any of these view ids call the annotated method.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
