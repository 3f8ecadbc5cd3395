/*
 * One subcategory inside a category, written with id, name and imagepath untranslated.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TPSubCategory {
    String id();
    String name();
    String imagepath();
}
