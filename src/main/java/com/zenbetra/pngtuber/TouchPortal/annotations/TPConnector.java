/*
 * Declares a connector that the processor files under the category named by categoryId, writing
 * supportedTypes only when non-empty.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TPConnector {
    String id();
    String name();
    String[] supportedTypes();
    String format();
    String categoryId();

    TPActionData[] data() default {};

}
