package com.galnolor.dev.base.infrastructure.repository.redis;

import com.galnolor.dev.base.TestController.Echo;

import org.springframework.stereotype.Repository;

/**
 * A cache as an application writes it on BaseCache: one Echo a Redis hash.
 */
@Repository
public class EchoCache extends BaseCache {

    public void save(String key, Echo echo) {
        // putAll adds or overwrites fields and leaves other fields already in the hash in place.
        mRedisTemplate.opsForHash().putAll(key, convertToMap(echo));
    }

    public Echo find(String key) {
        return convertToObj(mRedisTemplate.<String, Object>opsForHash().entries(key), Echo.class);
    }
}
