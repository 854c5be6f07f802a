/*
 * Maps a nullable byte column to a Boolean and back, keeping null as null both ways; reading
 * counts only positive bytes as true, and writing stores 1 or 0.
 */
package com.galnolor.dev.base.infrastructure.jooq;

import java.util.Objects;

import org.jooq.Converter;

public class ByteToBooleanConverter implements Converter<Byte, Boolean> {
    @Override
    public Boolean from(Byte databaseObject) {
        // Negative bytes such as -1 read as false, because only values above zero count as true.
        return Objects.nonNull(databaseObject) ? databaseObject > 0 : null;
    }

    @Override
    public Byte to(Boolean userObject) {
        if (Objects.isNull(userObject)) {
            return null;
        }
        return userObject ? ((byte) 1) : ((byte) 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Byte> fromType() {
        return Byte.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Boolean> toType() {
        return Boolean.class;
    }
}
