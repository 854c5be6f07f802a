package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.LocalTime;

public class LocalTimeDeserializer extends StdDeserializer<LocalTime> {

    private final LocalDateTimeDeserializer mDateTimeDeserializer = new LocalDateTimeDeserializer();

    public LocalTimeDeserializer() {
        super(LocalTime.class);
    }

    @Override
    public LocalTime deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
        // The number is read as a UTC date-time, so 3600 gives 01:00 and the date part is dropped.
        return mDateTimeDeserializer.deserialize(p, ctx).toLocalTime();
    }
}
