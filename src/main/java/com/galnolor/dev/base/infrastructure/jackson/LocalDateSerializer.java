/*
 * Writes a LocalDate as one epoch number, the reverse of LocalDateDeserializer, so a date written
 * here reads back as the same date.
 */
package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * Writes midnight UTC of the date in epoch seconds, so 1970-01-02 gives 86400.
 */
public class LocalDateSerializer extends StdSerializer<LocalDate> {

    public LocalDateSerializer() {
        super(LocalDate.class);
    }

    @Override
    public void serialize(LocalDate value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Dates before 1970 give negative numbers, so 1969-12-31 gives -86400.
        gen.writeNumber(value.atStartOfDay(ZoneOffset.UTC).toEpochSecond());
    }
}
