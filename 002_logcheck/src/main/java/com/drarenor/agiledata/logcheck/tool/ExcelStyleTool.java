/*
 * Builds the single style strategy that exported sheets use, pairing one header style with one
 * content style. Each call returns a new HorizontalCellStyleStrategy, and the writer applies these
 * styles to every header row and every content row.
 */
package com.drarenor.agiledata.logcheck.tool;

import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * Cell styles of the exported sheets: a bold grey header, wrapped left-aligned content.
 */
public final class ExcelStyleTool {

    /**
     * The private constructor keeps the class from being instantiated, so only the static factory
     * is used.
     */
    private ExcelStyleTool() {
    }

    public static HorizontalCellStyleStrategy getStyleStrategy() {
        WriteCellStyle headStyle = new WriteCellStyle();
        // The fill is given as a POI indexed colour number.
        headStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        WriteFont headFont = new WriteFont();
        headFont.setBold(true);
        headStyle.setWriteFont(headFont);
        headStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);

        WriteCellStyle contentStyle = new WriteCellStyle();
        // Wrapping lets long text break onto several lines, which the automatic content row height
        // of -1 in CustomRowHightStrategy can then follow.
        contentStyle.setWrapped(true);
        contentStyle.setHorizontalAlignment(HorizontalAlignment.LEFT);
        contentStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        return new HorizontalCellStyleStrategy(headStyle, contentStyle);
    }
}
