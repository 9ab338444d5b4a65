package com.drarenor.agiledata.logcheck.service;

import com.drarenor.agiledata.logcheck.model.Context;
import com.drarenor.agiledata.logcheck.model.ReportScene;
import com.drarenor.app.service.DWService;

/**
 * @Description ADE 接口
 *
 */
public interface AdeService extends DWService {
    /**
     * 新智能请求
     * @param context
     * @param reportScene
     * @return
     */
    public Object getSmartDataRequest(Context context, ReportScene reportScene);
}
