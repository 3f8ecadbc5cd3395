/*
 * Lets enums expose the string from EnumMappings, and fromString finds the constant whose string
 * matches ignoring case, throwing IllegalArgumentException when none matches.
 */
package com.zenbetra.pngtuber.TouchPortal;

public interface StringEnum {
    default String getValue() {
        return EnumMappings.getValue((Enum<?>) this);
    }

    static <E extends Enum<E> & StringEnum> E fromString(Class<E> enumClass, String value) {
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.getValue().equalsIgnoreCase(value)) {
                return constant;
            }
        }
        throw new IllegalArgumentException("Unknown value: " + value);
    }
}
