package com.galnolor.dev.base.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Every request is let through, with CSRF protection on; the service's own code answers 401.
 */
@Configuration
public class SecurityConfig {

    @Bean
    public SecurityFilterChain provideSecurityFilterChain(HttpSecurity http) throws Exception {
        // No path needs a login at the filter level, but Spring Security's default CSRF check
        // still applies to posts, as ApplicationTest shows.
        http.authorizeRequests().anyRequest().permitAll();
        return http.build();
    }
}
