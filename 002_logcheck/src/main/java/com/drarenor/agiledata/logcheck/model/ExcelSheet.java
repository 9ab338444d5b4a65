package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One sheet of the Excel file that file parsing makes: its header and, for each column, the key
 * of the row field it shows.
 */
@Data
@NoArgsConstructor
public class ExcelSheet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private List<String> header;

    private List<String> keys;

    private List<?> data;

    public static ExcelSheet build(String name, List<String> header, List<String> keys, List<?> data) {
        ExcelSheet sheet = new ExcelSheet();
        sheet.setName(name);
        sheet.setHeader(header);
        sheet.setKeys(keys);
        sheet.setData(data);
        return sheet;
    }
}
