package com.drarenor.app.container;

import com.drarenor.app.service.DWOnLoad;
import com.drarenor.app.service.DWService;

import java.lang.reflect.Method;

import org.springframework.aop.support.AopUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Stand-in for the host platform (not the real platform): starts the module and, once it is up,
 * calls each @DWOnLoad method of the DWService beans once.
 */
@SpringBootApplication(scanBasePackages = "com.drarenor")
public class DWApplication {

    public static void main(String[] args) {
        SpringApplication.run(DWApplication.class, args);
    }

    @EventListener
    public void onReady(ApplicationReadyEvent event) {
        for (DWService service : event.getApplicationContext().getBeansOfType(DWService.class).values()) {
            for (Method method : AopUtils.getTargetClass(service).getMethods()) {
                if (AnnotationUtils.findAnnotation(method, DWOnLoad.class) != null) {
                    ReflectionUtils.invokeMethod(method, service);
                }
            }
        }
    }
}
