/*
 * Bean Validation check for values constrained by CaptchaValid. It finds the current servlet
 * request through Spring's thread-bound request context and passes the value, with the
 * annotation's expiry window, to CaptchaUtil.checkVerifyCode.
 */
package com.galnolor.dev.base.infrastructure.kaptcha;

import com.galnolor.dev.base.infrastructure.validation.BaseConstraintValidator;

import java.util.Optional;

import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class CaptchaValidatorImpl extends BaseConstraintValidator<CaptchaValid,String> {

    private static final Logger log = LoggerFactory.getLogger(CaptchaValidatorImpl.class);

    @Autowired
    private CaptchaUtil mCaptchaUtil;

    private long expiredTime;

    @Override
    public void initialize(CaptchaValid constraintAnnotation) {
        // Read once per validator instance; every later check uses this window, which CaptchaUtil
        // treats as milliseconds.
        expiredTime = constraintAnnotation.expiredTime();
    }

    @Override
    protected boolean validate(String value, ConstraintValidatorContext context) {
        // Outside a servlet request, with no bound attributes or non-servlet ones, the value is
        // invalid. Exceptions from checkVerifyCode for an expired or blank code propagate instead
        // of turning into false.
        return Optional.ofNullable(RequestContextHolder.getRequestAttributes())
                .filter(it -> it instanceof ServletRequestAttributes).map(it -> ((ServletRequestAttributes) it).getRequest())
                .map(it -> mCaptchaUtil.checkVerifyCode(it, value, expiredTime))
                .orElse(false);
    }
}
