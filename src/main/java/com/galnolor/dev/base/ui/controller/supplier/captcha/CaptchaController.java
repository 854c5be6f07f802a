/*
 * Serves a graphical captcha at GET /api/supplier/captcha by passing the raw servlet request and
 * response to an injected captcha utility, which writes the output itself, so the handler returns
 * nothing.
 */
package com.galnolor.dev.base.ui.controller.supplier.captcha;

import com.galnolor.dev.base.infrastructure.kaptcha.CaptchaUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 图形验证码控制器
 *
 */
@Api(tags = "01. 图形验证码")
@RestController
@RequestMapping("/api/supplier/captcha")
public class CaptchaController {

    /**
     * The only collaborator; all captcha work is delegated to it.
     */
    @Autowired
    private CaptchaUtil mCaptchaUtil;

    /**
     * Setting response to void.class tells the Swagger docs that no JSON model is returned, since
     * output goes straight to the servlet response.
     */
    @ApiOperation(value = "获取图形验证码", response = void.class)
    @GetMapping("")
    public void getCaptchaImage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Any exception from the utility propagates to Spring's error handling because the method
        // declares throws Exception.
        mCaptchaUtil.getCaptchaCode(request, response);
    }
}
