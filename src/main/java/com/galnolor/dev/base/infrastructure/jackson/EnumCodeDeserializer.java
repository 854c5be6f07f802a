/*
 * Jackson deserializer that turns an integer code in JSON into the matching constant of the enum
 * type it was built for.
 */
package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.galnolor.dev.base.constant.EnumCode;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/**
 * 因为字段的内容是整数类型 code, 因此根据自定义反序列化的实现, 获取对应的枚举值
 */
//定义反序列化实现
public class EnumCodeDeserializer extends StdDeserializer<EnumCode> {

    public EnumCodeDeserializer(Class<?> clazz) {
        super(clazz);
    }

    @Override
    public EnumCode deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = p.getCodec().readTree(p);
        // The node is read with asInt and the constants of handledType() are scanned for an equal
        // getCode(); for example 2 finds the constant whose code is 2, while 7 with no match
        // throws IllegalArgumentException naming the enum.
        return Arrays.stream((EnumCode[]) handledType().getEnumConstants()).filter(it ->
                           Objects.equals(it.getCode(), node.asInt()))
                           .findAny()
                           .orElseThrow(() ->
                                   new IllegalArgumentException("Can not find " + handledType().getSimpleName() +
                                           " of value " + node.asInt()));
    }
}
