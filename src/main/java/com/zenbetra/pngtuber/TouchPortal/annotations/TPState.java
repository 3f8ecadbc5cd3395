/*
 * Marks a field as a plugin state, written under its category with its name stored as desc, plus a
 * docs entry holding name, default, choices and description.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface TPState {
    String id();
    String name();
    String type() default "text";
    String defValue() default "-";
    String parentGroup() default "";
    String[] valueChoices() default {};
    String docDescription() default "";
    String categoryId();
}
