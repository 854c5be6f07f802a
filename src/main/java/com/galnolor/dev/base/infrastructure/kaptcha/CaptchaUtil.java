/*
 * Issues an image captcha into the HTTP session and later checks a submitted answer against it.
 * getCaptchaCode stores the generated text and a millisecond timestamp under two session
 * attributes, then streams the rendered JPEG. checkVerifyCode reads both back and throws
 * CommonBusinessException when the code is missing, too old or blank, before it compares the
 * answer. cleanCaptchaSession removes both attributes. The attribute names are shared by these
 * methods, so a rename must touch all of them together.
 */
package com.galnolor.dev.base.infrastructure.kaptcha;

import com.galnolor.dev.base.infrastructure.exception.CommonBusinessException;
import com.google.code.kaptcha.Producer;
import com.google.common.base.Strings;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CaptchaUtil {

    /**
     * Supplies both the random text and the image drawn from that text.
     */
    @Autowired
    private Producer mCaptchaProducer;

    /**
     * 固定验证码，for test
     */
    @Value("${kaptcha.debug.code}")
    private String mDebugCode;

    /**
     * When true, checkVerifyCode accepts any input without reading the session at all.
     */
    @Value("${kaptcha.debug}")
    private boolean mDebug;

    /**
     * 获取验证码图片信息
     */
    public void getCaptchaCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession httpSession = request.getSession(true);
        // These headers stop browsers and proxies from caching the image, so each request shows
        // the text just stored in the session.
        response.setDateHeader("Expires", 0);
        response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
        response.addHeader("Cache-Control", "post-check=0, pre-check=0");
        response.setHeader("Pragma", "no-cache");
        response.setContentType("image/jpeg");
        // 生成session创建时间，以便验证码超时
        httpSession.setAttribute("KAPTCHA_SESSION_DATE", String.valueOf(System.currentTimeMillis()));
        // The text stored next is what checkVerifyCode compares against, and the timestamp set
        // above is what checkSessionDate measures age from.
        String capText = mCaptchaProducer.createText();
        httpSession.setAttribute("KAPTCHA_SESSION_KEY", capText);

        // A non-empty configured debug code replaces the stored answer, while the image below is
        // still drawn from capText.
        if (!Strings.isNullOrEmpty(mDebugCode)) {
            httpSession.setAttribute("KAPTCHA_SESSION_KEY", mDebugCode);
        }

        BufferedImage bi = mCaptchaProducer.createImage(capText);
        ServletOutputStream out = response.getOutputStream();
        ImageIO.setUseCache(false);
        ImageIO.write(bi, "jpg", out);

        try {
            // flush and close the stream
            out.flush();
        } finally {
            // Closing in finally releases the response stream even when flush throws.
            out.close();
        }
    }

    /**
     * 校验图形验证码
     *
     * @param verifyCode  用户输入的验证码值
     * @param expiredTime 验证码有效时长（毫秒）
     */
    public boolean checkVerifyCode(HttpServletRequest request, String verifyCode, long expiredTime) {
        if (mDebug) {
            return true;
        }

        HttpSession session = request.getSession(true);

        if (session == null) {
            throw new CommonBusinessException("CAPTCHA_CODE_EXPIRED");
        }

        // An absent or empty expected code, whether never issued or removed by
        // cleanCaptchaSession, is reported as expired rather than as a mismatch.
        String verifyCodeExpected = (String) session.getAttribute("KAPTCHA_SESSION_KEY");
        if (Strings.isNullOrEmpty(verifyCodeExpected)) {
            throw new CommonBusinessException("CAPTCHA_CODE_EXPIRED");
        }

        // 判断验证码是否过期
        checkSessionDate(session, expiredTime);

        // Blank input is checked only after expiry, so a stale code reports expiry even when
        // nothing was typed.
        if (Strings.isNullOrEmpty(verifyCode)) {
            throw new CommonBusinessException("CAPTCHA_CODE_BLANK");
        }
        verifyCode = verifyCode.trim();

        // The input is trimmed and the comparison ignores case, so " ab12 " matches a stored
        // "AB12".
        return verifyCode.equalsIgnoreCase(verifyCodeExpected);
    }

    private void checkSessionDate(HttpSession session, long expiredTime) {
        Object value = session.getAttribute("KAPTCHA_SESSION_DATE");

        if (value instanceof String) {
            String sessionTime = (String) value;

            // For example, a code issued at 1000000 ms with expiredTime 60000 passes up to 1060000
            // ms inclusive and fails after that.
            long expiredSessionDate = Long.parseLong(sessionTime) + expiredTime;
            if (System.currentTimeMillis() > expiredSessionDate) {
                throw new CommonBusinessException("CAPTCHA_CODE_EXPIRED");
            }
        }else{
            // A missing or non-String timestamp also counts as expired.
            throw new CommonBusinessException("CAPTCHA_CODE_EXPIRED");
        }
    }

    /**
     * 清除session
     */
    public void cleanCaptchaSession(HttpServletRequest request) {
        HttpSession session = request.getSession(true);

        if (session == null) {
            return;
        }

        // With both attributes gone, a later non-debug checkVerifyCode fails as expired, so a
        // cleaned code cannot be checked a second time.
        session.removeAttribute("KAPTCHA_SESSION_KEY");
        session.removeAttribute("KAPTCHA_SESSION_DATE");
    }
}
