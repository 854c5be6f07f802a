package com.galnolor.dev.base.infrastructure.repository.redis;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnolor.dev.base.TestController.Color;
import com.galnolor.dev.base.TestController.Echo;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class BaseCacheTest {

    @Autowired
    private ObjectMapper mObjectMapper;

    @Test
    void beansConvertToMapsAndBackThroughTheServiceMapper() {
        BaseCache cache = new BaseCache() {
        };
        cache.mObjectMapper = mObjectMapper;
        Echo echo = new Echo();
        echo.userName = "a";
        echo.color = Color.GREEN;
        echo.day = LocalDate.of(1970, 1, 2);

        Map<String, Object> map = cache.convertToMap(echo);
        assertThat(map).containsEntry("user_name", "a").containsEntry("color", 2).containsEntry("day", 86400L);
        Echo back = cache.convertToObj(map, Echo.class);
        assertThat(back).usingRecursiveComparison().isEqualTo(echo);
    }
}
