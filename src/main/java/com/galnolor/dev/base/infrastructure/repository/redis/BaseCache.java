/*
 * Abstract base for Redis cache classes: Spring injects a RedisTemplate with String keys and a
 * Jackson ObjectMapper, and subclasses use the two helpers to turn objects into string-keyed maps
 * and back.
 */
package com.galnolor.dev.base.infrastructure.repository.redis;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

public abstract class BaseCache {

  @Autowired
  protected RedisTemplate<String, Object> mRedisTemplate;

  @Autowired
  protected ObjectMapper mObjectMapper;

  protected Map<String, Object> convertToMap(Object obj) {
    // The explicit HashMap<String, Object> target makes Jackson return a HashMap keyed by property
    // name.
    MapType mapType = TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, Object.class);
    return mObjectMapper.convertValue(obj, mapType);
  }

  protected <T> T convertToObj(Map<String, Object> map, Class<T> clazz) {
    return mObjectMapper.convertValue(map, clazz);
  }
}
