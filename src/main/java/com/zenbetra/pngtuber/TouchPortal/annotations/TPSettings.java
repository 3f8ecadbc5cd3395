/*
 * Marks a method as one plugin setting, written as an object in the settings array of entry.tp.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface TPSettings {
    String name();
    String defValue();
    String type() default "text";
    int maxTextLength() default -1;
    boolean isPassword() default false;
    /**
     * These defaults act as sentinels: for non-text types, a bound is written only when it lies
     * strictly inside them.
     */
    double minValue() default -999999.0;
    double maxValue() default 999999.0;
    boolean isReadOnly() default false;

    String[] choices() default {};

    TPSettingsTooltip tooltip() default @TPSettingsTooltip(
            title = "",
            body = ""
    );
}
