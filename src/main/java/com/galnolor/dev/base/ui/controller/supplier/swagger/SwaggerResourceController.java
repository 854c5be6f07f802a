/*
 * Serves springfox's swagger-resources endpoints under the configured Swagger home so the UI there
 * can find its API listing and settings.
 */
package com.galnolor.dev.base.ui.controller.supplier.swagger;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import springfox.documentation.annotations.ApiIgnore;
import springfox.documentation.swagger.web.ApiResourceController;
import springfox.documentation.swagger.web.SwaggerResourcesProvider;

/**
 * Swagger 资源
 *
 */
@Controller
@ApiIgnore
@RequestMapping("${ganguo.swagger.home}/swagger-resources")
public class SwaggerResourceController extends ApiResourceController {

    /**
     * Spring injects the resources provider, which the parent uses to build the resource list it
     * returns.
     */
    public SwaggerResourceController(SwaggerResourcesProvider swaggerResources) {
        super(swaggerResources);
    }
}
