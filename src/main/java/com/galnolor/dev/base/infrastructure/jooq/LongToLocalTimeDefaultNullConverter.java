/*
 * Reads epoch seconds as a UTC time of day and writes a time back as seconds since midnight,
 * keeping null as null both ways.
 */
package com.galnolor.dev.base.infrastructure.jooq;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;

import org.jooq.Converter;

public class LongToLocalTimeDefaultNullConverter implements Converter<Long, LocalTime> {
    @Override
    public LocalTime from(Long databaseObject) {
        // Only the time of day survives, so 90000 reads as 01:00, the same as 3600.
        return databaseObject != null ?
                Instant.ofEpochSecond(databaseObject).atZone(ZoneOffset.UTC).toLocalTime() :
                null;
    }

    @Override
    public Long to(LocalTime userObject) {
        // This writes seconds since midnight rather than a full epoch value, so 01:00 is stored as
        // 3600, which reads back as 01:00.
        return userObject != null ? (long) userObject.toSecondOfDay() : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Long> fromType() {
        return Long.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<LocalTime> toType() {
        return LocalTime.class;
    }
}
