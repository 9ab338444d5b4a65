/*
 * Exports error logs selected by message IDs, receiving the servlet response and returning the
 * exported models.
 */
package com.drarenor.agiledata.logcheck.service;

import com.drarenor.agiledata.logcheck.model.ExportModel;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * @Description 报表导出方法
 *
 */
public interface ExportService {
    public List<ExportModel> exportErrorLog(HttpServletResponse response,List<String> messageIds) ;

}
