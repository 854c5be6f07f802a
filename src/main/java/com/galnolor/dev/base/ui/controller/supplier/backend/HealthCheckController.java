/*
 * Answers GET /api/health-check with a fixed text body so a caller can confirm the API is up and
 * reachable.
 */
package com.galnolor.dev.base.ui.controller.supplier.backend;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 健康检查控制器
 *
 */
@Api(tags = "03. 健康检查")
@RestController
public class HealthCheckController {
    // 检查 Api 状态
    @ApiOperation("健康检查")
    @GetMapping("/api/health-check")
    public String getApiHealthStatus() {
        // Returns the standard reason phrase for status 200, the string "OK", as plain text rather
        // than a status object.
        return HttpStatus.OK.getReasonPhrase();
    }
}
