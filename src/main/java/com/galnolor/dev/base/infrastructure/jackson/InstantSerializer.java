/*
 * Writes an Instant as a plain JSON number, the form that the epoch-number deserializers here read
 * back.
 */
package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.Instant;

/**
 * Writes epoch seconds; the fraction of the second is dropped.
 */
public class InstantSerializer extends StdSerializer<Instant> {

    public InstantSerializer() {
        super(Instant.class);
    }

    @Override
    public void serialize(Instant value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // getEpochSecond rounds down, so 1.9 seconds after the epoch is written as 1.
        gen.writeNumber(value.getEpochSecond());
    }
}
