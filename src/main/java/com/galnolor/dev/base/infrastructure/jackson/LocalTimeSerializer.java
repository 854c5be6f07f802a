/*
 * Writes a LocalTime as a whole number of seconds since midnight. Values run from 0 to 86399 and
 * nanoseconds are dropped.
 */
package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalTime;

/**
 * Writes the seconds of the day, so 01:00:30 gives 3630.
 */
public class LocalTimeSerializer extends StdSerializer<LocalTime> {

    public LocalTimeSerializer() {
        super(LocalTime.class);
    }

    @Override
    public void serialize(LocalTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeNumber(value.toSecondOfDay());
    }
}
