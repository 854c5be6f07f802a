/*
 * Exposes small endpoints that ApplicationTest calls to see how the service binds JSON, paging and
 * request parameters, runs the captcha check on a form, a request body and a single parameter, and
 * turns thrown exceptions into error bodies. Each handler only returns what it received or throws,
 * so any difference the test sees comes from the service's shared configuration. @Validated on the
 * class lets the constraint on a plain method parameter run.
 */
package com.galnolor.dev.base;

import com.galnolor.dev.base.constant.EnumCode;
import com.galnolor.dev.base.infrastructure.exception.CommonBusinessException;
import com.galnolor.dev.base.infrastructure.exception.UnauthorizedException;
import com.galnolor.dev.base.infrastructure.kaptcha.CaptchaValid;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import javax.validation.Valid;

import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Endpoints that only the tests need, scanned into their application context.
 */
@RestController
@Validated
public class TestController {

    /**
     * Codes start at 1, so RED is 1 and GREEN is 2; a sent value of 9 matches no constant and
     * binding fails.
     */
    public enum Color implements EnumCode {
        RED, GREEN;

        @Override
        public int getCode() {
            return ordinal() + 1;
        }
    }

    /**
     * The fields are public and use camelCase names, while the JSON sent by the test uses
     * snake_case names such as user_name.
     */
    public static class Echo {
        public String userName;
        public Color color;
        public LocalDate day;
        public LocalDateTime at;
        public LocalTime time;
        public Instant instant;
    }

    public static class CaptchaForm {
        @CaptchaValid
        public String code;
    }

    @PostMapping("/test/echo")
    public Echo echo(@RequestBody Echo echo) {
        return echo;
    }

    @GetMapping("/test/page")
    public String page(Pageable pageable) {
        return pageable.getPageNumber() + "," + pageable.getPageSize() + "," + pageable.getSort();
    }

    @GetMapping("/test/param")
    public int param(@RequestParam int n) {
        return n;
    }

    @GetMapping("/test/captcha")
    public String bind(@Valid CaptchaForm form) {
        return form.code;
    }

    @PostMapping("/test/captcha")
    public String body(@Valid @RequestBody CaptchaForm form) {
        return form.code;
    }

    @GetMapping("/test/captcha-param")
    public String captchaParam(@RequestParam @CaptchaValid String code) {
        return code;
    }

    /**
     * kind picks the exception: a business one carrying a bundle key, an unauthorized one, or a
     * plain runtime error for the 500 case.
     */
    @GetMapping("/test/throw")
    public void fail(@RequestParam String kind) {
        if (kind.equals("business")) {
            throw new CommonBusinessException("CAPTCHA_CODE_BLANK");
        }
        if (kind.equals("unauthorized")) {
            throw new UnauthorizedException();
        }
        throw new IllegalStateException("boom");
    }
}
