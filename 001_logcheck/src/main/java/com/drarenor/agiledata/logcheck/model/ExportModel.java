/*
 * Row model for EasyExcel export, placing message id, error information and error content in
 * columns 0, 1 and 2, with Lombok generating the accessors and constructors.
 */
package com.drarenor.agiledata.logcheck.model;

import com.alibaba.excel.annotation.ExcelProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExportModel implements Serializable{
    private static final long serialVersionUID = -1219247079381816172L;

    @ExcelProperty(value = "消息Id", index = 0)
    private String messageId;

    @ExcelProperty(value = "报错信息", index = 1)
    private String complex_content;

    @ExcelProperty(value = "报错内容", index = 2)
    private String complex_extend;
}
