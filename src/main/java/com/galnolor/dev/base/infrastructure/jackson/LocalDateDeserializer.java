/*
 * Reads an epoch number into a LocalDate by letting a LocalDateTimeDeserializer parse it and
 * keeping only the date, so the time of day is lost.
 */
package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.LocalDate;

/**
 * Reads an epoch number as the UTC date it falls on.
 */
public class LocalDateDeserializer extends StdDeserializer<LocalDate> {

    private final LocalDateTimeDeserializer mDateTimeDeserializer = new LocalDateTimeDeserializer();

    public LocalDateDeserializer() {
        super(LocalDate.class);
    }

    @Override
    public LocalDate deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
        // For example, 86399 is 1970-01-01T23:59:59 UTC and gives 1970-01-01, while 86400 gives
        // 1970-01-02.
        return mDateTimeDeserializer.deserialize(p, ctx).toLocalDate();
    }
}
