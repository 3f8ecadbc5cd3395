/*
 * Tooltip for a setting; it is emitted only when the title or body is non-blank, and docUrl is
 * then emitted too.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface TPSettingsTooltip {
    String title();
    String body();
    String docUrl() default "";
}
