/*
 * Marks a type with the plugin's top-level details, which the processor copies to the root of
 * entry.tp and into its configuration object.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface TPPluginInfo {
    int api() default 9;
    int version() default 1;
    String name();
    String pluginId();
    /**
     * The processor inserts -Dapp.id=<pluginId> after every "-jar".
     */
    String startCommand() default "java -Dfile.encoding=UTF-8 -jar plugin.jar";
    String settingDescription() default "";
    String colorDark() default "#000000";
    String colorLight() default "#FFFFFF";
    String parentCategory() default "general";
}
