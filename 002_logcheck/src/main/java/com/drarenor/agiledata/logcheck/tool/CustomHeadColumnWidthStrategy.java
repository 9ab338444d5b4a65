/*
 * Sizes sheet columns while the Excel writer emits cells: each cell's text is measured, and a
 * column only widens when a cell needs more room than any earlier one. The widths map holds the
 * largest width so far per column index, so it is per instance and per sheet write.
 */
package com.drarenor.agiledata.logcheck.tool;

import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.style.column.AbstractColumnWidthStyleStrategy;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;

/**
 * Widens each column to its longest text, up to a limit.
 */
public class CustomHeadColumnWidthStrategy extends AbstractColumnWidthStyleStrategy {

    private static final int MAX_WIDTH = 60;

    private final Map<Integer, Integer> widths = new HashMap<>(8);

    @Override
    protected void setColumnWidth(WriteSheetHolder writeSheetHolder, List<WriteCellData<?>> cellDataList, Cell cell, Head head,
                                  Integer relativeRowIndex, Boolean isHead) {
        // Header cells, and cells whose first data is absent or not a string, are measured by the
        // POI cell's own text.
        String text = isHead || cellDataList == null || cellDataList.isEmpty() || cellDataList.get(0).getType() != CellDataTypeEnum.STRING
                ? cell.toString() : cellDataList.get(0).getStringValue();
        // Width is the text's UTF-8 byte count plus 2, capped at MAX_WIDTH. For example, "abc"
        // gives 3 + 2 = 5, and a non-ASCII character counts two to four.
        int width = Math.min(MAX_WIDTH, text.getBytes(StandardCharsets.UTF_8).length + 2);
        if (width > widths.getOrDefault(cell.getColumnIndex(), 0)) {
            widths.put(cell.getColumnIndex(), width);
            // POI measures column width in 1/256 of a character, so a width of 5 becomes 1280.
            writeSheetHolder.getSheet().setColumnWidth(cell.getColumnIndex(), width * 256);
        }
    }
}
