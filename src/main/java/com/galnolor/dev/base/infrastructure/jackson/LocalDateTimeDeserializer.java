package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Reads an epoch number as a UTC date-time; the other java.time deserializers here take their
 * part of it.
 */
public class LocalDateTimeDeserializer extends StdDeserializer<LocalDateTime> {

    public LocalDateTimeDeserializer() {
        super(LocalDateTime.class);
    }

    @Override
    public LocalDateTime deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
        // Length of the token text decides the unit, so a value of 1700000000000 (13 digits) is
        // taken as milliseconds.
        int length = p.getTextLength();
        // The sign counts toward the text length, so -170000000000 (12 digits plus the sign) is
        // read as milliseconds.
        long timestamp = p.getLongValue();
        // 13位及以上视为毫秒时间戳, 否则为秒时间戳
        Instant instant = length >= 13 ? Instant.ofEpochMilli(timestamp) : Instant.ofEpochSecond(timestamp);
        // UTC on both sides matches the serializers, so the server's time zone never enters the
        // value.
        return LocalDateTime.ofInstant(instant, ZoneOffset.UTC);
    }
}
