/*
 * Widens a nullable byte column to Integer on read and narrows it back on write, keeping null as
 * null in both directions.
 */
package com.galnolor.dev.base.infrastructure.jooq;

import org.jooq.Converter;

public class ByteToIntegerConverter implements Converter<Byte, Integer> {
    @Override
    public Integer from(Byte databaseObject) {
        return databaseObject != null ? databaseObject.intValue() : null;
    }

    @Override
    public Byte to(Integer userObject) {
        // byteValue keeps only the low eight bits, so 300 is stored as 44 and 200 as -56.
        return userObject != null ? userObject.byteValue() : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Byte> fromType() {
        return Byte.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Integer> toType() {
        return Integer.class;
    }
}
