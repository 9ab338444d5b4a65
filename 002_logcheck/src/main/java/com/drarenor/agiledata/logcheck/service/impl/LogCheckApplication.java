package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.service.ILogCheckApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The module's start, called once by the host when it loads the module.
 */
@Service("logCheckApplication")
public class LogCheckApplication implements ILogCheckApplication {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogCheckApplication.class);

    @Override
    public Object applicationMain() {
        LOGGER.info("log-check service started");
        return true;
    }
}
