package com.drarenor.app.service.restful;

/**
 * Stand-in for the host platform (not the real platform): only what the log-check module calls.
 */
public enum DWRequestMethod {
    GET,
    POST
}
