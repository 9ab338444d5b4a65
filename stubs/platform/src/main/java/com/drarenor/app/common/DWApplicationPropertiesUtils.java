package com.drarenor.app.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform (not the real platform): only what the log-check module calls.
 */
public final class DWApplicationPropertiesUtils {

    private static final Map<String, Properties> FILES = new ConcurrentHashMap<>(2);

    private DWApplicationPropertiesUtils() {
    }

    /**
     * The value of key in the classpath file name.properties; a JVM system property of the same key wins.
     */
    public static String getProperty(String name, String key) {
        String override = System.getProperty(key);
        if (override != null) {
            return override;
        }
        return FILES.computeIfAbsent(name, DWApplicationPropertiesUtils::load).getProperty(key);
    }

    private static Properties load(String name) {
        Properties properties = new Properties();
        try (InputStream in = DWApplicationPropertiesUtils.class.getClassLoader().getResourceAsStream(name + ".properties")) {
            if (in != null) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name + ".properties", e);
        }
        return properties;
    }
}
