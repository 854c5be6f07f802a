/*
 * Converts an internal session id to the Base64 string sent in a header, and turns such a header
 * value back into the id. Decoding strips the Bearer prefix and surrounding whitespace; blank,
 * prefix-only or malformed input yields an empty string instead of an exception, so callers test
 * for empty.
 */
package com.galnolor.dev.base.infrastructure.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionUtils {

    private static final Logger log = LoggerFactory.getLogger(SessionUtils.class);

    /**
     * http 授权头前缀标识
     */
    public static final String AUTHORIZATION_VALUE_PREFIX = "Bearer";

    /**
     * 转换 session_id 为用户可见的session_id
     */
    public static String generateHeaderSessionId(String sessionId) {
        // Encodes with UTF-8, the charset extractSessionIdFromHeader decodes with, so any id
        // round-trips.
        return Base64.getEncoder().encodeToString(sessionId.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 从请求header中提取 session id
     */
    public static String extractSessionIdFromHeader(String headerValue) {
        if (Strings.isBlank(headerValue)) {
            return StringUtils.EMPTY;
        }
        // removeStart is case-sensitive and needs no following space: "Bearer YWJj" becomes
        // "YWJj", which decodes to "abc"; a value without the prefix is decoded as it stands.
        String sessionId = StringUtils.removeStart(headerValue, AUTHORIZATION_VALUE_PREFIX).trim();
        if (Strings.isBlank(sessionId)) {
            return StringUtils.EMPTY;
        } else {
            try {
                // The decoder throws IllegalArgumentException on characters outside the Base64
                // alphabet, which the catch below turns into an empty result.
                return new String(Base64.getDecoder().decode(sessionId), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                log.debug("decode sessionId failed, not a valid base64 session id string");
                return StringUtils.EMPTY;
            }
        }
    }
}
