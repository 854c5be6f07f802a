/*
 * Runs the application's Validator on forms with a @CaptchaValid field while a mock request is
 * bound to the thread. A code is issued through CaptchaUtil.getCaptchaCode, which leaves it in
 * that request's session under KAPTCHA_SESSION_KEY, and each check compares a typed value with it.
 * The debug fields of CaptchaUtil are changed by reflection and reset after each test, because the
 * same bean is used by every test in the context.
 */
package com.galnolor.dev.base.infrastructure.kaptcha;

import static org.assertj.core.api.Assertions.assertThat;

import com.galnolor.dev.base.TestController.CaptchaForm;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * A field marked @CaptchaValid, checked by the application's validator inside a request.
 */
@SpringBootTest
class CaptchaCheckTest {

    private static final String EXPIRED = "验证码已过期，请重新获取";

    /**
     * An expiry of 1 ms, together with the 20 ms sleep, makes an issued code stale by the time it
     * is checked.
     */
    static class ShortLivedForm {
        @CaptchaValid(expiredTime = 1)
        public String code;
    }

    @Autowired
    private CaptchaUtil mCaptchaUtil;

    @Autowired
    private Validator mValidator;

    private final MockHttpServletRequest mRequest = new MockHttpServletRequest();

    /**
     * Binds mRequest so that the validator, which runs outside any web call, sees the same session
     * that issue fills.
     */
    @BeforeEach
    void bindRequest() {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(mRequest));
    }

    @AfterEach
    void resetDebug() {
        RequestContextHolder.resetRequestAttributes();
        ReflectionTestUtils.setField(mCaptchaUtil, "mDebug", false);
        ReflectionTestUtils.setField(mCaptchaUtil, "mDebugCode", "");
    }

    @Test
    void codeIsCheckedAgainstTheOneKeptInTheSession() throws Exception {
        assertThat(check("abcde")).containsExactly(EXPIRED);
        String code = issue();
        // Surrounding spaces and letter case are ignored, so the issued code still passes when
        // upper-cased and padded.
        assertThat(check(" " + code.toUpperCase() + "  ")).isEmpty();
        assertThat(check(code + "x")).containsExactly("验证码错误");
        assertThat(check("")).containsExactly("验证码不能为空");

        // After the session is cleaned, even the right code counts as expired, just as when no
        // code was issued.
        mCaptchaUtil.cleanCaptchaSession(mRequest);
        assertThat(check(code)).containsExactly(EXPIRED);

        ShortLivedForm form = new ShortLivedForm();
        form.code = issue();
        Thread.sleep(20);
        assertThat(mValidator.validate(form)).extracting(ConstraintViolation::getMessage).containsExactly(EXPIRED);
    }

    @Test
    void debugSettingsPassOrReplaceTheCode() throws Exception {
        // With debug on, any code passes even though none was issued; with a debug code set, that
        // code is accepted in place of the issued one.
        ReflectionTestUtils.setField(mCaptchaUtil, "mDebug", true);
        assertThat(check("anything")).isEmpty();

        ReflectionTestUtils.setField(mCaptchaUtil, "mDebug", false);
        ReflectionTestUtils.setField(mCaptchaUtil, "mDebugCode", "0000");
        issue();
        assertThat(check("0000")).isEmpty();
    }

    private String issue() throws Exception {
        mCaptchaUtil.getCaptchaCode(mRequest, new MockHttpServletResponse());
        return (String) mRequest.getSession().getAttribute("KAPTCHA_SESSION_KEY");
    }

    private List<String> check(String code) {
        CaptchaForm form = new CaptchaForm();
        form.code = code;
        return mValidator.validate(form).stream().map(ConstraintViolation::getMessage).collect(Collectors.toList());
    }
}
