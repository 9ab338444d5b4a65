/*
 * Exports error-log rows as an Excel download. exportErrorLog checks the message ids, loads the
 * matching rows through ExportDao, writes them into the HTTP response with downloadExcel, and
 * returns the same rows. Empty input and an empty result both throw before any header is set, so
 * the response is untouched in those cases. downloadExcel is static and generic, so any row class
 * whose fields EasyExcel can map can be exported the same way.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.alibaba.excel.EasyExcel;
import com.drarenor.agiledata.logcheck.dao.ExportDao;
import com.drarenor.agiledata.logcheck.model.ExportModel;
import com.drarenor.agiledata.logcheck.service.ExportService;
import com.drarenor.agiledata.logcheck.tool.CustomHeadColumnWidthStrategy;
import com.drarenor.agiledata.logcheck.tool.CustomRowHightStrategy;
import com.drarenor.agiledata.logcheck.tool.ExcelStyleTool;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("exportService")
public class ExportServiceImpl implements ExportService {

    @Autowired
    private ExportDao exportDao;

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportServiceImpl.class);

    public List<ExportModel> exportErrorLog(HttpServletResponse response, List<String> messageIds) {
        // Null and empty lists are rejected alike with IllegalArgumentException, before the DAO is
        // queried.
        if (messageIds == null || messageIds.isEmpty()) {
            throw new IllegalArgumentException("messageIds 不能为空");
        }

        List<ExportModel> results = exportDao.selectLogByMessageId(messageIds);
        // No matching rows is reported as IllegalStateException after a warning that includes the
        // requested ids.
        if(CollectionUtils.isEmpty(results)){
            LOGGER.warn("未找到对应的日志信息, messageIds: {}", messageIds);
            throw new IllegalStateException("未找到对应的日志信息");
        }

        // 直接在这里调用 downloadExcel
        downloadExcel(results,response, "errorLog.xlsx", ExportModel.class);

        // By this point the rows have already been streamed into the response body, and the
        // returned list is the same one that was written.
        return results;
    }


    /**
     * 下载Excel文件
     */
    public static <T> void downloadExcel(List<T> excelVos,
                                         HttpServletResponse response,
                                         String fileName,
                                         Class<T> voClass) {
        // Headers must be set before the output stream is written, because a committed servlet
        // response ignores later header changes. The attachment disposition makes the client save
        // the file rather than display it.
        response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
        response.setContentType("application/vnd.ms-excel;charset=gb2312");

        try {
            // The servlet container owns this stream, so it is flushed here but not closed.
            // EasyExcel builds the whole workbook in memory on one sheet, applying the shared cell
            // style, then the column-width handler, then the row-height handler.
            ServletOutputStream outputStream = response.getOutputStream();
            // 将这些VO对象的详细信息导出到Excel文件中
            EasyExcel.write(outputStream, voClass)
                    .inMemory(Boolean.TRUE)
                    .sheet("模板")
                    .registerWriteHandler(ExcelStyleTool.getStyleStrategy())
                    .registerWriteHandler(new CustomHeadColumnWidthStrategy())
                    .registerWriteHandler(new CustomRowHightStrategy())
                    .doWrite(excelVos);

            // Flushing pushes any buffered bytes to the client before the method returns.
            outputStream.flush();
        } catch (IOException e) {
            // An IOException is only printed. The caller returns normally, possibly with a partly
            // written file.
            e.printStackTrace();
        }
    }
}
