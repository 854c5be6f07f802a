/*
 * Supplies Jackson with an EnumCodeDeserializer for each enum type that implements EnumCode,
 * building one per type on first request and reusing it afterwards.
 */
package com.galnolor.dev.base.infrastructure.jackson;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.module.SimpleDeserializers;
import com.galnolor.dev.base.constant.EnumCode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EnumCodeDeserializers extends SimpleDeserializers {
    //缓存每个枚举类型的反序列化类
    private final Map<Class<?>, EnumCodeDeserializer> mDeserializerMap = new HashMap<>();

    @Override
    public JsonDeserializer<?> findEnumDeserializer(Class<?> type, DeserializationConfig config,
                                                    BeanDescription beanDesc) {
        //如果是实现了EnumCode 接口的, 调取自定义的反序列化方式处理
        if (Arrays.asList(type.getInterfaces()).contains(EnumCode.class)) {
            // Only interfaces the enum declares directly are checked, via getInterfaces; the
            // deserializer is cached per type.
            return mDeserializerMap.computeIfAbsent(type, it -> new EnumCodeDeserializer(type));
        }
        // Null tells Jackson this type is not handled here, so its usual enum deserialization
        // applies.
        return null;
    }
}
