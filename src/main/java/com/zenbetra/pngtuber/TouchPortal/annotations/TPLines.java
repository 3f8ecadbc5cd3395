/*
 * Groups an action's lines for one language; language defaults to the literal string "default".
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TPLines {
    String language() default "default";
    TPLine[] data();
    TPLineSuggestions[] suggestions() default {};
}
