/*
 * Adds two redirects to the configured Swagger home path: the bare path leads to the Swagger UI
 * page under it, and its /csrf sub-path leads to the root /csrf endpoint.
 */
package com.galnolor.dev.base.ui.controller.supplier.swagger;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Swagger 页面控制器
 *
 */
@Controller
@ApiIgnore
public class SwaggerHomeController {

    @Value("${ganguo.swagger.home}")
    private String mSwaggerHome;

    @RequestMapping("${ganguo.swagger.home}")
    public String index() {
        // With a home of /docs, this redirects to /docs/swagger-ui.html.
        return "redirect:" + mSwaggerHome + "/swagger-ui.html";
    }

    @RequestMapping("${ganguo.swagger.home}/csrf")
    public String csrf() {
        return "redirect:/csrf";
    }
}
