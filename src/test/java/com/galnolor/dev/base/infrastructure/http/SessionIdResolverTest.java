/*
 * Checks the two session id resolvers directly, with no Spring context, against a map from path
 * prefix to cookie serializer: the empty key names the ROOT cookie and /api names the API cookie.
 * Every request carries both cookies, so the id that comes back shows which serializer was chosen.
 * The header resolver is also checked for reading the Authorization header before the cookies and
 * for writing the id to that header next to the cookie.
 */
package com.galnolor.dev.base.infrastructure.http;

import static org.assertj.core.api.Assertions.assertThat;

import com.galnolor.dev.base.infrastructure.util.SessionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.session.web.http.HttpSessionIdResolver;

class SessionIdResolverTest {

    /**
     * Filled by the instance initializer, so each test gets a fresh map; /items matches no key but
     * the empty one and falls back to ROOT.
     */
    private final Map<String, CookieSerializer> mSerializers = new HashMap<>();

    {
        mSerializers.put("", serializer("ROOT"));
        mSerializers.put("/api", serializer("API"));
    }

    @Test
    void cookieOfTheMatchingPathKeyIsUsedElseTheRootOne() {
        for (HttpSessionIdResolver resolver : Arrays.asList(
                new CookieHeaderHttpSessionIdResolver(HttpHeaders.AUTHORIZATION, mSerializers),
                new MultipleCookieHttpSessionIdResolver(mSerializers))) {
            assertThat(resolver.resolveSessionIds(request("/api/items"))).containsExactly("api-id");
            assertThat(resolver.resolveSessionIds(request("/items"))).containsExactly("root-id");

            MockHttpServletRequest request = request("/api/items");
            MockHttpServletResponse response = new MockHttpServletResponse();
            // The id is set twice on purpose: only one Set-Cookie header may result, so repeating
            // the call on the same request must not add a second cookie.
            resolver.setSessionId(request, response, "new-id");
            resolver.setSessionId(request, response, "new-id");
            assertThat(response.getHeaders(HttpHeaders.SET_COOKIE)).hasSize(1).allMatch(it -> it.startsWith("API=new-id;"));

            response = new MockHttpServletResponse();
            resolver.expireSession(request("/items"), response);
            assertThat(response.getHeader(HttpHeaders.SET_COOKIE)).startsWith("ROOT=;").contains("Max-Age=0");
        }
    }

    @Test
    void headerIsReadBeforeTheCookieAndWrittenBesideIt() {
        CookieHeaderHttpSessionIdResolver resolver = new CookieHeaderHttpSessionIdResolver(HttpHeaders.AUTHORIZATION, mSerializers);
        MockHttpServletRequest request = request("/api/items");
        // The id goes through generateHeaderSessionId before it is put after Bearer, and the
        // resolver must turn it back into header-id, ahead of the API cookie.
        request.addHeader(HttpHeaders.AUTHORIZATION, "Bearer " + SessionUtils.generateHeaderSessionId("header-id"));
        assertThat(resolver.resolveSessionIds(request)).containsExactly("header-id");

        MockHttpServletResponse response = new MockHttpServletResponse();
        resolver.setSessionId(request("/items"), response, "new-id");
        assertThat(SessionUtils.extractSessionIdFromHeader(response.getHeader(HttpHeaders.AUTHORIZATION))).isEqualTo("new-id");
        assertThat(response.getHeader(HttpHeaders.SET_COOKIE)).startsWith("ROOT=new-id;");

        resolver.expireSession(request("/items"), response);
        // Expiring leaves an empty Authorization value in place of the id written above, not a
        // missing header.
        assertThat(response.getHeader(HttpHeaders.AUTHORIZATION)).isEmpty();
    }

    @Test
    void sessionIdRoundTripsThroughTheHeaderValue() {
        assertThat(SessionUtils.extractSessionIdFromHeader("Bearer " + SessionUtils.generateHeaderSessionId("会话-1")))
                .isEqualTo("会话-1");
        // Text that cannot be decoded and a bare Bearer prefix both give an empty id instead of an
        // exception.
        assertThat(SessionUtils.extractSessionIdFromHeader("Bearer !!not base64")).isEmpty();
        assertThat(SessionUtils.extractSessionIdFromHeader("Bearer ")).isEmpty();
    }

    private static MockHttpServletRequest request(String uri) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        request.setCookies(new Cookie("ROOT", "root-id"), new Cookie("API", "api-id"));
        return request;
    }

    /**
     * Base64 encoding is off, so the cookie values in the requests and in the Set-Cookie headers
     * are the plain ids that the assertions compare.
     */
    private static CookieSerializer serializer(String cookieName) {
        DefaultCookieSerializer serializer = new DefaultCookieSerializer();
        serializer.setCookieName(cookieName);
        serializer.setUseBase64Encoding(false);
        return serializer;
    }
}
