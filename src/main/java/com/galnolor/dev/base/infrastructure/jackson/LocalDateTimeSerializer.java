/*
 * Writes a LocalDateTime as a JSON number. Parts below a second are dropped, so a 13-digit
 * millisecond value that is read in comes out in seconds.
 */
package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Writes the date-time read as UTC in epoch seconds.
 */
public class LocalDateTimeSerializer extends StdSerializer<LocalDateTime> {

    public LocalDateTimeSerializer() {
        super(LocalDateTime.class);
    }

    @Override
    public void serialize(LocalDateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // For example, 1970-01-01T00:01 gives 60.
        gen.writeNumber(value.toEpochSecond(ZoneOffset.UTC));
    }
}
