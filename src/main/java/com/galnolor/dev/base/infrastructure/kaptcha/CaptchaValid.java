package com.galnolor.dev.base.infrastructure.kaptcha;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Marks a field holding the captcha code that the user typed; it is checked against the session.
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CaptchaValidatorImpl.class)
public @interface CaptchaValid {

    /**
     * Bundle key of the text for a wrong code.
     */
    String message() default "CAPTCHA_CODE_INVALID";

    // Bean Validation requires groups and payload on every constraint. The default expiredTime
    // below, 300000 ms, is five minutes.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * 验证码有效时长（毫秒）
     */
    long expiredTime() default 300000L;
}
