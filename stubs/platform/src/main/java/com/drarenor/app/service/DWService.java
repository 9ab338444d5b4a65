package com.drarenor.app.service;

/**
 * Stand-in for the host platform (not the real platform): only what the log-check module calls.
 */
public interface DWService {
}
