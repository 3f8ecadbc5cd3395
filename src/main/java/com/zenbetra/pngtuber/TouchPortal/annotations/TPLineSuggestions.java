/*
 * Carries one line format string for a TPLines suggestions list.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TPLineSuggestions {
    String lineFormat();
}
