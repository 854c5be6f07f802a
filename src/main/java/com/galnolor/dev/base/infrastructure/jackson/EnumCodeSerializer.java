/*
 * Jackson serializer that writes any EnumCode value as the JSON number returned by its getCode(),
 * the inverse of EnumCodeDeserializer.
 */
package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.galnolor.dev.base.constant.EnumCode;

import java.io.IOException;

/**
 * 因为字段的内容是整数类型 code, 因此根据自定义序列化的实现, 返回调用getCode()的结果
 */
public class EnumCodeSerializer extends StdSerializer<EnumCode> {
    /**
     * The class passed in becomes the handled type reported to Jackson.
     */
    public EnumCodeSerializer(Class<EnumCode> t) {
        super(t);
    }

    @Override
    public void serialize(EnumCode value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        //实现了EnumCode 接口,取 code值
        gen.writeNumber(value.getCode());
    }
}
