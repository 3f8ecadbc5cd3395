/*
 * Describes one local state of an event, copied into that event's localstates list.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface TPEventLocalStates {
    String id();
    String name();
    String parentCategory() default "";
    /**
     * Any value other than -1 makes the processor set isArrayObject to true.
     */
    int arrayObjectId() default -1;
}
