/*
 * Marks a method as a plugin action. The annotation is kept only in source, and the processor
 * turns it into an action under the category whose id equals categoryId, plus a docs entry.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface TPAction {
    String id();
    String name();
    String prefix() default "";
    String type() default "communicate";
    String execution_cmd() default "";
    String categoryId();
    String subCategoryId() default "";

    TPLines[] actionLines() default {};

    TPLines[] onholdLines() default {};

    TPActionData[] data() default {};
    String docDescription() default "";
}
