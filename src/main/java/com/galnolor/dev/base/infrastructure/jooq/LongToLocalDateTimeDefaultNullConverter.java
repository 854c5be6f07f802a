/*
 * Reads epoch seconds as a UTC wall-clock date-time and writes it back as epoch seconds taken in
 * UTC, keeping null as null both ways.
 */
package com.galnolor.dev.base.infrastructure.jooq;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.jooq.Converter;

public class LongToLocalDateTimeDefaultNullConverter implements Converter<Long, LocalDateTime> {
    @Override
    public LocalDateTime from(Long databaseObject) {
        // Using UTC in both directions, not the JVM's default zone, makes the round trip exact for
        // whole seconds: 3600 reads as one hour past the epoch midnight and writes back as 3600.
        return databaseObject != null ?
                Instant.ofEpochSecond(databaseObject).atZone(ZoneOffset.UTC).toLocalDateTime() :
                null;
    }

    @Override
    public Long to(LocalDateTime userObject) {
        // Nanoseconds are dropped on write, so 1.5 seconds past the epoch is stored as 1.
        return userObject != null ?
                userObject.toEpochSecond(ZoneOffset.UTC) :
                null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Long> fromType() {
        return Long.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<LocalDateTime> toType() {
        return LocalDateTime.class;
    }
}
