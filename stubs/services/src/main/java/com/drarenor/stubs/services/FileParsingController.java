package com.drarenor.stubs.services;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Stand-in for file parsing: writes the posted sheets to an .xlsx and answers its share URL.
 */
@RestController
public class FileParsingController {

    private final Path files;

    public FileParsingController(@Value("${stub.files}") String files) throws IOException {
        this.files = Files.createDirectories(Paths.get(files));
    }

    @PostMapping("/fileparsing/getDmcShareUrl")
    public Map<String, Object> getDmcShareUrl(@RequestBody JSONObject request) {
        String name = UUID.randomUUID() + ".xlsx";
        try (ExcelWriter writer = EasyExcel.write(files.resolve(name).toFile()).build()) {
            int index = 0;
            for (JSONObject sheet : request.getJSONArray("fileData").toJavaList(JSONObject.class)) {
                List<String> keys = sheet.getJSONArray("keys").toJavaList(String.class);
                List<List<String>> head = sheet.getJSONArray("header").toJavaList(String.class).stream()
                        .map(Collections::singletonList).collect(Collectors.toList());
                List<List<Object>> rows = new ArrayList<>();
                for (JSONObject data : sheet.getJSONArray("data").toJavaList(JSONObject.class)) {
                    rows.add(keys.stream().map(key -> data.get(key) == null ? "" : data.get(key)).collect(Collectors.toList()));
                }
                writer.write(rows, EasyExcel.writerSheet(index++, sheet.getString("name")).head(head).build());
            }
        }
        return Collections.singletonMap("data", ServletUriComponentsBuilder.fromCurrentContextPath().path("/files/" + name).toUriString());
    }

    @GetMapping("/files/{name:.+}")
    public ResponseEntity<Resource> file(@PathVariable String name) {
        Path file = files.resolve(Paths.get(name).getFileName());
        return Files.exists(file) ? ResponseEntity.ok(new FileSystemResource(file)) : ResponseEntity.notFound().build();
    }
}
