/*
 * Marks a method as a plugin event, written under its category with value choices, local states
 * and compare options, plus a docs entry.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface TPEvent {
    String id();
    String name();
    String type() default "communicate";
    String format();
    String categoryId();
    String[] valueChoices() default {};
    String valueType();
    String valueStateId();
    /**
     * Written to the output only when it holds non-blank text.
     */
    String subCategoryId() default "";
    String compareOptions() default "none";

    TPEventLocalStates[] localStates() default {};

    String docDescription() default "";
}
