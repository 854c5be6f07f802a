package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Reads an epoch number as a UTC date-time by LocalTimeDeserializer's rule.
 */
public class LocalDateTimeDeserializer extends StdDeserializer<LocalDateTime> {

    public LocalDateTimeDeserializer() {
        super(LocalDateTime.class);
    }

    @Override
    public LocalDateTime deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
        int length = p.getTextLength();
        long timestamp = p.getLongValue();
        // 13位及以上视为毫秒时间戳, 否则为秒时间戳
        Instant instant = length >= 13 ? Instant.ofEpochMilli(timestamp) : Instant.ofEpochSecond(timestamp);
        return LocalDateTime.ofInstant(instant, ZoneOffset.UTC);
    }
}
