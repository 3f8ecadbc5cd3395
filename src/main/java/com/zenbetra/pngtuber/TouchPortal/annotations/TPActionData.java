/*
 * Describes one input field of an action or connector, written as id, type, label, default and
 * value choices.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TPActionData {
    String id();
    String type();
    String label() default "";
    String def() default "";
    String[] valueChoices() default {};
}
