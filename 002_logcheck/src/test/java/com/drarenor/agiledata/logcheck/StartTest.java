/*
 * Boots the whole application through DWApplication with MockMvc and captures console output. It
 * checks that the start message is printed exactly once, and that the skills handler answers at
 * the dispatcher's path in plain form when a token is given and in wrapped form when it is not.
 */
package com.drarenor.agiledata.logcheck;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.drarenor.app.container.DWApplication;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The module started by the host, and a handler served by the host's dispatcher. Runs first, so
 * that the start is seen.
 */
@Order(1)
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = DWApplication.class)
@AutoConfigureMockMvc
class StartTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void hostCallsApplicationMainOnceAtStart(CapturedOutput output) {
        // Splitting with limit -1 keeps trailing empty parts, so exactly two parts means the
        // message occurs exactly once, even when it ends the output.
        assertThat(output.getOut().split("log-check service started", -1)).hasSize(2);
    }

    @Test
    void skillsNeedTheTokenHeader() throws Exception {
        // With the token header, the handler's own object is returned: code 200 and six skills,
        // the fifth of them keyed 3.1.
        mockMvc.perform(post("/restful/service/logcheck/get/skills").header("token", "t1")
                        .contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.length()").value(6))
                .andExpect(jsonPath("$.data[4].key").value("3.1"));
        // Without a token, the answer comes in the dispatcher's wrapped form, with status and the
        // handler's result under response.
        mockMvc.perform(post("/restful/service/logcheck/get/skills")
                        .contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.status").value(200))
                .andExpect(jsonPath("$.response.message").value("token is empty"));
    }
}
