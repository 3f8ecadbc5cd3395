/*
 * Maps enum constants to string values in one static table; getValue returns the registered
 * string, else the constant's lower-cased name, so READY gives ready.
 */
package com.zenbetra.pngtuber.TouchPortal;

import java.util.HashMap;
import java.util.Map;

public class EnumMappings {
    private static final Map<Enum<?>, String> VALUE_MAP = new HashMap<>();

    public static <E extends Enum<E>> void register(E enumConstant, String value) {
        VALUE_MAP.put(enumConstant, value);
    }

    static String getValue(Enum<?> enumConstant) {
        return VALUE_MAP.getOrDefault(enumConstant, enumConstant.name().toLowerCase());
    }
}
