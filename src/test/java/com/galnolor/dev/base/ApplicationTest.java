/*
 * Drives the service through MockMvc with its full application context. It checks behaviour that
 * all endpoints share: session ids carried by cookie and by Bearer header, CSRF on posts, Swagger
 * under /docs, JSON names and time values, paging defaults, and one error body for every failure.
 * TestController supplies the endpoints used only here. The SessionRepository is injected so a
 * test can read what a request stored in its session.
 */
package com.galnolor.dev.base;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.galnolor.dev.base.infrastructure.util.SessionUtils;
import com.jayway.jsonpath.JsonPath;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.session.SessionRepository;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The web jobs, through the application context as the start joins it, on MariaDB and Redis.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ApplicationTest {

    @Autowired
    private MockMvc mMockMvc;

    @Autowired
    private SessionRepository<?> mSessionRepository;

    @Test
    void healthCheckAnswersOk() throws Exception {
        mMockMvc.perform(get("/api/health-check")).andExpect(content().string("OK"));
    }

    @Test
    void captchaKeepsItsCodeInTheSessionReachedByCookieOrHeader() throws Exception {
        // The request carries no session, so the answer starts one and sends its id both as the
        // GGSESSION cookie and in the Authorization header.
        MockHttpServletResponse response = mMockMvc.perform(get("/api/supplier/captcha"))
                .andExpect(content().contentType("image/jpeg")).andReturn().getResponse();
        // 0xFF 0xD8 is the start-of-image marker that every JPEG begins with.
        assertThat(response.getContentAsByteArray()).startsWith(0xFF, 0xD8);
        String cookie = response.getHeader(HttpHeaders.SET_COOKIE);
        // 432000 seconds is five days.
        assertThat(cookie).startsWith("GGSESSION=").contains("Max-Age=432000");
        String cookieValue = cookie.substring("GGSESSION=".length(), cookie.indexOf(';'));
        String bearer = response.getHeader(HttpHeaders.AUTHORIZATION);
        assertThat(bearer).isEqualTo("Bearer " + cookieValue);
        // The cookie and the header hold the same value, which is not the raw id;
        // extractSessionIdFromHeader turns it into the key the repository uses.
        String sessionId = SessionUtils.extractSessionIdFromHeader(bearer);
        assertThat((String) mSessionRepository.findById(sessionId).getAttribute("KAPTCHA_SESSION_KEY")).isNotBlank();

        // Equal tokens from the cookie request and the header request show that both reach the
        // same session; a request with neither gets another token.
        String byCookie = csrfToken(get("/csrf").cookie(new Cookie("GGSESSION", cookieValue)));
        assertThat(csrfToken(get("/csrf").header(HttpHeaders.AUTHORIZATION, bearer))).isEqualTo(byCookie);
        assertThat(csrfToken(get("/csrf"))).isNotEqualTo(byCookie);
    }

    @Test
    void postsNeedTheCsrfToken() throws Exception {
        MockHttpServletResponse response = mMockMvc.perform(get("/csrf"))
                .andExpect(jsonPath("$.parameter_name").value("_csrf"))
                .andExpect(jsonPath("$.header_name").value("X-CSRF-TOKEN")).andReturn().getResponse();
        String bearer = response.getHeader(HttpHeaders.AUTHORIZATION);
        String token = JsonPath.read(response.getContentAsString(), "$.token");
        // header changes and returns the same builder, so the second perform adds only the
        // X-CSRF-TOKEN header and the 403 becomes a 200.
        MockHttpServletRequestBuilder echo = post("/test/echo").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content("{}");
        mMockMvc.perform(echo).andExpect(status().isForbidden());
        mMockMvc.perform(echo.header("X-CSRF-TOKEN", token)).andExpect(status().isOk());
    }

    @Test
    void swaggerDocsLiveUnderTheHome() throws Exception {
        // The UI and the doc JSON are served under /docs, while the resource list still points at
        // /v2/api-docs without that prefix.
        mMockMvc.perform(get("/docs")).andExpect(redirectedUrl("/docs/swagger-ui.html"));
        mMockMvc.perform(get("/docs/swagger-ui.html")).andExpect(status().isOk());
        mMockMvc.perform(get("/docs/v2/api-docs"))
                .andExpect(jsonPath("$.paths['/api/health-check'].get.tags[0]").value("03. 健康检查"))
                .andExpect(jsonPath("$.paths['/api/supplier/captcha'].get.tags[0]").value("01. 图形验证码"));
        mMockMvc.perform(get("/docs/swagger-resources")).andExpect(jsonPath("$[0].location").value("/v2/api-docs"));
        mMockMvc.perform(get("/docs/csrf")).andExpect(redirectedUrl("/csrf"));
    }

    @Test
    void jsonIsSnakeCaseWithEnumCodesAndEpochSeconds() throws Exception {
        // Names are snake_case in both directions and Color travels as code 2. The extra field is
        // ignored, and the strict compare shows it is not echoed. The 13-digit at is read as
        // milliseconds but written as seconds, so 1700000000000 comes back as 1700000000.
        mMockMvc.perform(json("{\"user_name\":\"a\",\"color\":2,\"day\":86400,\"at\":1700000000000,"
                        + "\"time\":3630,\"instant\":1700000000,\"extra\":1}"))
                .andExpect(content().json("{\"user_name\":\"a\",\"color\":2,\"day\":86400,\"at\":1700000000,"
                        + "\"time\":3630,\"instant\":1700000000}", true));
        // 9 matches no Color code, so it gets the same 400 message as the malformed JSON below.
        expectError(json("{\"color\":9}"), 400, "参数类型错误");
    }

    @Test
    void pageableIsOneIndexedCappedAndSortedByIdDescByDefault() throws Exception {
        // With no parameters the answer is index 0, size 10, id descending. page=2 becomes index 1
        // because paging is one-indexed, size 100 is capped at 50, and a sort with no direction is
        // ascending.
        mMockMvc.perform(get("/test/page")).andExpect(content().string("0,10,id: DESC"));
        mMockMvc.perform(get("/test/page").param("page", "2").param("size", "100").param("sort", "name"))
                .andExpect(content().string("1,50,name: ASC"));
    }

    @Test
    void errorsAnswerInOneFormat() throws Exception {
        // Each failure is checked as the whole JSON body with a strict compare, so code and
        // message must be the only fields.
        expectError(get("/nope"), 404, "No handler found for GET /nope");
        expectError(get("/test/param"), 400, "缺失参数n");
        expectError(get("/test/param").param("n", "x"), 400, "参数n类型错误");
        expectError(json("{"), 400, "参数类型错误");
        // The captcha check runs on form binding, on a JSON body and on a single parameter alike;
        // no code was ever issued in the session, so all three answer the same way.
        expectError(get("/test/captcha").param("code", "x"), 400, "验证码已过期，请重新获取");
        expectError(post("/test/captcha").with(csrf()).contentType(MediaType.APPLICATION_JSON)
                .content("{\"code\":\"x\"}"), 400, "验证码已过期，请重新获取");
        expectError(get("/test/captcha-param").param("code", "x"), 400, "验证码已过期，请重新获取");
        // The message is the bundle key CAPTCHA_CODE_BLANK; the answer gives its translated text
        // with the default code 400.
        expectError(get("/test/throw").param("kind", "business"), 400, "验证码不能为空");
        // The 401 case has the exception's simple class name as its message, and any other
        // exception gives a 500 with its own text.
        expectError(get("/test/throw").param("kind", "unauthorized"), 401, "UnauthorizedException");
        expectError(get("/test/throw").param("kind", "other"), 500, "boom");
    }

    private RequestBuilder json(String body) {
        return post("/test/echo").with(csrf()).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    /**
     * The expected JSON is built by joining strings, so message must not hold quotes or
     * backslashes.
     */
    private void expectError(RequestBuilder request, int code, String message) throws Exception {
        mMockMvc.perform(request).andExpect(content().json(
                "{\"code\":" + code + ",\"message\":\"" + message + "\"}", true));
    }

    private String csrfToken(RequestBuilder request) throws Exception {
        return JsonPath.read(mMockMvc.perform(request).andReturn().getResponse().getContentAsString(), "$.token");
    }
}
