/*
 * Turns a JSON epoch number into an Instant by letting a LocalDateTimeDeserializer parse it and
 * reading that UTC date-time back as an instant, so both types follow one seconds-or-milliseconds
 * rule.
 */
package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;

/**
 * Reads an epoch number as an Instant, in seconds or, from 13 digits on, milliseconds.
 */
public class InstantDeserializer extends StdDeserializer<Instant> {

    private final LocalDateTimeDeserializer mDateTimeDeserializer = new LocalDateTimeDeserializer();

    public InstantDeserializer() {
        super(Instant.class);
    }

    @Override
    public Instant deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
        // Reading the date-time at offset UTC undoes the earlier conversion exactly, so 1700000000
        // comes back as Instant.ofEpochSecond(1700000000).
        return mDateTimeDeserializer.deserialize(p, ctx).toInstant(ZoneOffset.UTC);
    }
}
