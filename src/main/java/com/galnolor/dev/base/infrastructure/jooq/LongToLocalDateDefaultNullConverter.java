/*
 * Reads epoch seconds as a calendar date in UTC and writes a date back as the epoch second of its
 * UTC midnight, keeping null as null both ways.
 */
package com.galnolor.dev.base.infrastructure.jooq;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.jooq.Converter;

public class LongToLocalDateDefaultNullConverter implements Converter<Long, LocalDate> {
    @Override
    public LocalDate from(Long databaseObject) {
        // The time of day is dropped: 0 and 86399 read as the same date, and 86400 reads as the
        // next one.
        return databaseObject != null ?
                Instant.ofEpochSecond(databaseObject).atZone(ZoneOffset.UTC).toLocalDate() :
                null;
    }

    @Override
    public Long to(LocalDate userObject) {
        // Writing always lands on midnight, so a value of 86399 that is read and written back
        // becomes 0.
        return userObject != null ?
                userObject.atStartOfDay().toEpochSecond(ZoneOffset.UTC) :
                null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Long> fromType() {
        return Long.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<LocalDate> toType() {
        return LocalDate.class;
    }
}
