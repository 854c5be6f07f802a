/*
 * Contract for enums that carry an integer code, with a lookup from a code back to its constant.
 */
package com.galnolor.dev.base.constant;

import java.util.Arrays;
import java.util.Objects;

public interface EnumCode {

    /**
     * 获取 Code
     */
    int getCode();

    /**
     * Throws IllegalArgumentException when no constant has the code; with duplicate codes any
     * match may be returned.
     */
    @SuppressWarnings("unchecked")
    static <T extends Enum> T valueOf(int code, Class<T> enumType) {
        return Arrays.stream(enumType.getEnumConstants())
                .filter(e -> Objects.equals(((EnumCode) e).getCode(), code))
                .findAny()
                .orElseThrow(() -> new IllegalArgumentException("Can not find " + enumType.getSimpleName()
                        + " of value " + code));
    }
}
