package com.galnolor.dev.base.config;

import com.galnolor.dev.base.constant.ExceptionMsg;
import com.galnolor.dev.base.infrastructure.http.CookieHeaderHttpSessionIdResolver;
import com.google.code.kaptcha.Producer;
import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;

import java.util.Collections;
import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.http.HttpHeaders;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.HttpSessionIdResolver;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * The service's web mvc config, with the beans that its components inject.
 */
@Configuration
@EnableSwagger2
public class WebMvcConfig extends BaseWebMvcConfig {

    /**
     * Class whose bundle translates the message keys of exceptions and validators.
     */
    @Bean("exceptionMsg")
    public Class<ExceptionMsg> provideExceptionMsg() {
        return ExceptionMsg.class;
    }

    @Bean
    public Producer provideCaptchaProducer() {
        DefaultKaptcha kaptcha = new DefaultKaptcha();
        // An empty Properties leaves every Kaptcha setting, such as image size, text length and
        // characters, at the library's default.
        kaptcha.setConfig(new Config(new Properties()));
        return kaptcha;
    }

    /**
     * The session id is read from "Authorization: Bearer <id>" or else from the GGSESSION cookie.
     */
    @Bean
    public HttpSessionIdResolver provideHttpSessionIdResolver(CookieSerializer cookieSerializer) {
        // The empty key maps every path to this one serializer. SessionIdResolverTest shows the
        // empty key acting as the fallback for paths that no other key matches.
        return new CookieHeaderHttpSessionIdResolver(HttpHeaders.AUTHORIZATION,
                Collections.singletonMap("", cookieSerializer));
    }

    /**
     * Template of the BaseCache subclasses: keys and hash keys are written as strings, values by the
     * template's default serializer.
     */
    @Bean
    public RedisTemplate<String, Object> provideRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        // Without string serializers the template's default JDK serialization would write keys and
        // hash keys as binary, which other Redis clients could not read as text.
        redisTemplate.setKeySerializer(RedisSerializer.string());
        redisTemplate.setHashKeySerializer(RedisSerializer.string());
        return redisTemplate;
    }
}
