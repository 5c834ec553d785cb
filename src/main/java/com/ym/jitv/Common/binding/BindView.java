/*
 * Field annotation kept at runtime that names a view id plus optional handler method names for
 * four kinds of click event, each defaulting to an empty string.
 */
package com.ym.jitv.Common.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {

    public int viewId();

    public String clickMethod() default "";

    public String longClickMethod() default "";

    public String itemClickMethod() default "";

    public String itemLongClickMethod() default "";
}
