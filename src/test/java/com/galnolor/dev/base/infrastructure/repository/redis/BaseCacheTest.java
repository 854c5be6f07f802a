/*
 * Checks that EchoCache, as a bean of the started Spring context, stores an Echo in Redis as a
 * hash and reads it back unchanged. The test expects snake_case field names such as user_name for
 * userName.
 */
package com.galnolor.dev.base.infrastructure.repository.redis;

import static org.assertj.core.api.Assertions.assertThat;

import com.galnolor.dev.base.TestController.Color;
import com.galnolor.dev.base.TestController.Echo;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.connection.DataType;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * A cache as an application writes it on BaseCache, made a bean by the started context, on Redis.
 */
@SpringBootTest
class BaseCacheTest {

    @Autowired
    private EchoCache mEchoCache;

    @Autowired
    private StringRedisTemplate mStringRedisTemplate;

    @Test
    void beanRoundTripsThroughARedisHash() {
        String key = "test:base-cache:echo";
        // Clears the key first, because putAll merges into an existing hash and fields left by an
        // earlier run would otherwise be read back.
        mStringRedisTemplate.delete(key);
        Echo echo = new Echo();
        echo.userName = "a";
        echo.color = Color.GREEN;
        echo.day = LocalDate.of(1970, 1, 2);
        echo.at = LocalDateTime.of(2023, 11, 14, 22, 13, 20);
        echo.time = LocalTime.of(1, 0, 30);
        echo.instant = Instant.ofEpochSecond(1700000000);

        mEchoCache.save(key, echo);
        assertThat(mStringRedisTemplate.type(key)).isEqualTo(DataType.HASH);
        // Uses contains rather than containsOnly, so time, instant and other fields may also be
        // present.
        assertThat(mStringRedisTemplate.opsForHash().keys(key)).contains("user_name", "color", "day", "at");
        // Compares field by field instead of relying on Echo's equals, so every date and time
        // field must survive the round trip.
        assertThat(mEchoCache.find(key)).usingRecursiveComparison().isEqualTo(echo);
        mStringRedisTemplate.delete(key);
    }
}
