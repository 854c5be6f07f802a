/*
 * Re-mounts the springfox Swagger 2 JSON endpoint under the path configured as ganguo.swagger.home
 * by subclassing its controller and adding a class-level request mapping that prefixes the
 * inherited handler paths. @ApiIgnore keeps this controller itself out of the generated
 * documentation.
 */
package com.galnolor.dev.base.ui.controller.supplier.swagger;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import springfox.documentation.annotations.ApiIgnore;
import springfox.documentation.spring.web.DocumentationCache;
import springfox.documentation.spring.web.json.JsonSerializer;
import springfox.documentation.swagger2.mappers.ServiceModelToSwagger2Mapper;
import springfox.documentation.swagger2.web.Swagger2Controller;

/**
 * Swagger 文档控制器
 *
 */
@Controller
@ApiIgnore
@RequestMapping("${ganguo.swagger.home}")
public class SwaggerController extends Swagger2Controller {

    /**
     * Takes the same four beans the parent needs and passes them straight through; Spring supplies
     * them by constructor injection.
     */
    public SwaggerController(Environment environment,
                             DocumentationCache documentationCache,
                             ServiceModelToSwagger2Mapper mapper,
                             JsonSerializer jsonSerializer) {
        super(environment, documentationCache, mapper, jsonSerializer);
    }
}
