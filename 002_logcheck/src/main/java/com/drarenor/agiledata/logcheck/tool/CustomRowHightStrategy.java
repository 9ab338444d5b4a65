package com.drarenor.agiledata.logcheck.tool;

import com.alibaba.excel.write.style.row.AbstractRowHeightStyleStrategy;

import org.apache.poi.ss.usermodel.Row;

/**
 * A taller header row; content rows keep the height that their wrapped text needs.
 */
public class CustomRowHightStrategy extends AbstractRowHeightStyleStrategy {

    private static final short HEAD_HEIGHT = 30 * 20;

    @Override
    protected void setHeadColumnHeight(Row row, int relativeRowIndex) {
        row.setHeight(HEAD_HEIGHT);
    }

    @Override
    protected void setContentColumnHeight(Row row, int relativeRowIndex) {
        row.setHeight((short) -1);
    }
}
