/*
 * Converts a nullable count of whole seconds since the Unix epoch to an Instant and back, keeping
 * null as null both ways.
 */
package com.galnolor.dev.base.infrastructure.jooq;

import java.time.Instant;

import org.jooq.Converter;

public class LongToInstantDefaultNullConverter implements Converter<Long, Instant> {
    @Override
    public Instant from(Long databaseObject) {
        return databaseObject != null ? Instant.ofEpochSecond(databaseObject) : null;
    }

    @Override
    public Long to(Instant userObject) {
        // getEpochSecond drops any fraction, so an Instant 10.7 seconds after the epoch is written
        // as 10.
        return userObject != null ? userObject.getEpochSecond() : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Long> fromType() {
        return Long.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Instant> toType() {
        return Instant.class;
    }
}
