package com.galnolor.dev.base;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the service; the scan from this package finds every component.
 */
@SpringBootApplication
public class Application {

    /**
     * Arguments pass straight to Spring Boot, so command-line properties override the configured
     * ones.
     */
    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
