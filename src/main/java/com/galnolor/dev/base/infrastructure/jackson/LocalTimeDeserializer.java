package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;

public class LocalTimeDeserializer extends StdDeserializer<LocalTime> {

    public LocalTimeDeserializer() {
        super(LocalTime.class);
    }

    @Override
    public LocalTime deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
        // Length of the token text decides the unit, so a value of 1700000000000 (13 digits) is
        // taken as milliseconds.
        int length = p.getTextLength();
        long timestamp = p.getLongValue();
        // 13位及以上视为毫秒时间戳, 否则为秒时间戳
        if (length >= 13) {
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneOffset.UTC).toLocalTime();
        }
        // Fewer than 13 digits is taken as seconds; for example 3600 gives 01:00. Both branches
        // use UTC, so the date part is dropped.
        return LocalDateTime.ofEpochSecond(timestamp, 0, ZoneOffset.UTC).toLocalTime();
    }
}
