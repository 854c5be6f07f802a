/*
 * Abstract Spring MVC setup that subclasses extend: it serves Swagger static files when enabled,
 * builds one ObjectMapper, names the session cookie, and sets paging defaults for Pageable
 * controller arguments. The ObjectMapper bean is injected into the JSON message converter bean, so
 * request and response bodies follow its snake_case naming, EnumCode handling and custom java.time
 * formats. Interceptors are left empty here for subclasses to override.
 */
package com.galnolor.dev.base.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.galnolor.dev.base.constant.EnumCode;
import com.galnolor.dev.base.infrastructure.jackson.EnumCodeDeserializers;
import com.galnolor.dev.base.infrastructure.jackson.EnumCodeSerializer;
import com.galnolor.dev.base.infrastructure.jackson.InstantDeserializer;
import com.galnolor.dev.base.infrastructure.jackson.InstantSerializer;
import com.galnolor.dev.base.infrastructure.jackson.LocalDateDeserializer;
import com.galnolor.dev.base.infrastructure.jackson.LocalDateSerializer;
import com.galnolor.dev.base.infrastructure.jackson.LocalDateTimeDeserializer;
import com.galnolor.dev.base.infrastructure.jackson.LocalDateTimeSerializer;
import com.galnolor.dev.base.infrastructure.jackson.LocalTimeDeserializer;
import com.galnolor.dev.base.infrastructure.jackson.LocalTimeSerializer;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PageableHandlerMethodArgumentResolver;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/*
 * To config some web mvc config
 * */
@Configuration
public abstract class BaseWebMvcConfig implements WebMvcConfigurer {

    /**
     * Read from configuration; when false, no Swagger resource handler is registered.
     */
    @Value("${ganguo.swagger.enable}")
    protected boolean swaggerEnable;

    @Value("${ganguo.swagger.home}")
    protected String swaggerHome;

    /**
     * Registers nothing; subclasses override this to add interceptors.
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        if (swaggerEnable) {
            registry.addResourceHandler(swaggerHome + "/**")
                    .addResourceLocations("classpath:/META-INF/resources/");
        }
    }

    @Bean
    public ObjectMapper provideObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.registerModule(new JavaTimeModule());
        // The pattern applies to java.util.Date values, and the UTC zone below is the mapper's
        // default zone when handling dates.
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        objectMapper.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
        // Unknown JSON fields are ignored instead of failing the request, so clients may send
        // extra properties.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_MISSING_EXTERNAL_TYPE_ID_PROPERTY, false);
        // Dates not covered by a custom serializer are written as text rather than as numeric
        // timestamps.
        objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // 属性名转为下划线
        objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
        // 添加Json 序列化自定义module
        SimpleModule enumModule = new SimpleModule();
        // Registered against the EnumCode interface, so any enum implementing it is written
        // through EnumCodeSerializer.
        enumModule.addSerializer(EnumCode.class, new EnumCodeSerializer(EnumCode.class));
        // Installs EnumCodeDeserializers as the lookup this module uses when reading values.
        enumModule.setDeserializers(new EnumCodeDeserializers());
        objectMapper.registerModule(enumModule);

        // JSR310 自定义序列化
        SimpleModule jsr310module = new SimpleModule();
        jsr310module.addSerializer(LocalTime.class, new LocalTimeSerializer());
        jsr310module.addSerializer(LocalDate.class, new LocalDateSerializer());
        jsr310module.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer());
        jsr310module.addSerializer(Instant.class, new InstantSerializer());

        jsr310module.addDeserializer(LocalTime.class, new LocalTimeDeserializer());
        jsr310module.addDeserializer(LocalDate.class, new LocalDateDeserializer());
        jsr310module.addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer());
        jsr310module.addDeserializer(Instant.class, new InstantDeserializer());
        // Registered after JavaTimeModule, and Jackson consults later modules first, so these four
        // types use the custom classes instead of the stock ones.
        objectMapper.registerModule(jsr310module);

        return objectMapper;
    }

    /**
     * Configures the cookie that carries the Spring Session id.
     */
    @Bean
    public CookieSerializer cookieSerializer() {
        DefaultCookieSerializer serializer = new DefaultCookieSerializer();
        serializer.setCookieName("GGSESSION");
        // Lifetime in seconds: 432000 / 86400 = 5 days.
        serializer.setCookieMaxAge(432000);
        // A null SameSite value leaves the attribute off the cookie, so the browser applies its
        // own default.
        serializer.setSameSite(null);

        return serializer;
    }

    /**
     * Wraps the ObjectMapper bean so HTTP bodies use the same naming, enum and date settings as
     * the rest of the application.
     */
    @Bean
    public MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter(
            @Autowired ObjectMapper objectMapper) {
        return new MappingJackson2HttpMessageConverter(objectMapper);
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        PageableHandlerMethodArgumentResolver pageableHandlerMethodArgumentResolver =
                new PageableHandlerMethodArgumentResolver();
        // Clients count pages from 1: ?page=1 becomes page index 0, and ?page=3 becomes index 2.
        pageableHandlerMethodArgumentResolver.setOneIndexedParameters(true);
        // A request such as ?size=200 is capped at 50 items.
        pageableHandlerMethodArgumentResolver.setMaxPageSize(50);
        // Used when no paging parameters are sent: first page, 10 items, sorted by id descending,
        // which assumes the queried data has an id property.
        pageableHandlerMethodArgumentResolver.setFallbackPageable(
                PageRequest.of(0, 10, Sort.by(Sort.Direction.DESC, "id")));
        argumentResolvers.add(pageableHandlerMethodArgumentResolver);
    }

    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer config) {
        // A request parameter cannot select the response media type; negotiation relies on the
        // other configured strategies.
        config.favorParameter(false);
    }
}
