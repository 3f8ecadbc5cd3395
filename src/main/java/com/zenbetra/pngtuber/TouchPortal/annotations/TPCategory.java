/*
 * Declares a category; its id is the key that actions, events, states and connectors use to attach
 * themselves.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TPCategory {
    String id();
    String name();
    String imagepath();
    TPSubCategory[] subCategories() default {};
}
