/*
 * Starts the full context with the ganguo.swagger.enable property set to false and checks that the
 * Swagger UI page is then unknown to the service.
 */
package com.galnolor.dev.base;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "ganguo.swagger.enable=false")
@AutoConfigureMockMvc
class SwaggerDisabledTest {

    @Autowired
    private MockMvc mMockMvc;

    @Test
    void swaggerUiIsNotServed() throws Exception {
        // The missing page is answered with the service's own error body, so the check reads the
        // code field of the JSON.
        mMockMvc.perform(get("/docs/swagger-ui.html")).andExpect(jsonPath("$.code").value(404));
    }
}
