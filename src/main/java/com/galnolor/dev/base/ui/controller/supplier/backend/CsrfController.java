/*
 * Exposes the current request's CSRF token at /csrf so a client can read it before sending
 * requests that need it.
 */
package com.galnolor.dev.base.ui.controller.supplier.backend;

import io.swagger.annotations.Api;

import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 获取 CSRF Token 控制器
 *
 */
@Api(hidden = true)
@RestController
public class CsrfController {
    @RequestMapping("/csrf")
    public CsrfToken csrf(CsrfToken token) {
        // Spring resolves the CsrfToken argument from the request, so the response body is that
        // token serialized.
        return token;
    }
}
