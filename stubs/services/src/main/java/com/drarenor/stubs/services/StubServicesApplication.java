package com.drarenor.stubs.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the outside services of the log-check module (not the real services): log center,
 * file parsing, IAM, knowledge map, ADT, DCP, BMD, echo and the operate platform, each answering
 * from its request and the JSON files of the data folder.
 */
@SpringBootApplication
public class StubServicesApplication {

    public static void main(String[] args) {
        SpringApplication.run(StubServicesApplication.class, args);
    }

    /**
     * The data folder's files, read at each request so that an edit shows at once.
     */
    @Component
    public static class DataFiles {

        private final Path folder;

        public DataFiles(@Value("${stub.data}") String folder) {
            this.folder = Paths.get(folder);
        }

        public <T> T read(String name, Class<T> type) {
            try {
                return JSON.parseObject(Files.readString(folder.resolve(name)), type);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** the objects of the list under name in the file. */
        public List<JSONObject> list(String file, String name) {
            return read(file, JSONObject.class).getJSONArray(name).toJavaList(JSONObject.class);
        }

        /** the first of them whose key holds the value, or null. */
        public JSONObject find(String file, String name, String key, Object value) {
            return list(file, name).stream().filter(item -> Objects.equals(value, item.get(key))).findFirst().orElse(null);
        }
    }
}
