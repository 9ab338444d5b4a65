package com.drarenor.agiledata.logcheck.dao;

import com.drarenor.agiledata.logcheck.model.ExportModel;

import java.util.List;

/**
 * Several log rows may share one message id, hence the list.
 */
public interface IExportDao {
    /**
     * 根据消息回复id查询日志数据
     * @param model 消息回复id
     * @return 日志信息
     */
    List<ExportModel> selectLogByMessageId(ExportModel model);
}
