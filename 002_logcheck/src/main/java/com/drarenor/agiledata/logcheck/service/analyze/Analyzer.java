/*
 * Turns an incoming request into a data-pull request. When the request names a scene, the scene is
 * fetched through the theme-map service and its action id is copied onto the request. A context is
 * then built from the request, the analysis type and the scene, and the work is passed to the ADE
 * service. With no scene code, an empty list comes back instead.
 */
package com.drarenor.agiledata.logcheck.service.analyze;

import com.drarenor.agiledata.logcheck.anylaze.IAnalyzer;
import com.drarenor.agiledata.logcheck.model.AdeRequest;
import com.drarenor.agiledata.logcheck.model.Context;
import com.drarenor.agiledata.logcheck.model.ReportScene;
import com.drarenor.agiledata.logcheck.service.AdeService;
import com.drarenor.agiledata.logcheck.service.ThemeMapService;
import com.drarenor.agiledata.logcheck.util.StringUtil;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("analyzer")
public class Analyzer implements IAnalyzer {
    private static final Logger LOGGER = LoggerFactory.getLogger(Analyzer.class);
    @Autowired
    private AdeService adeService;
    @Autowired
    private ThemeMapService themeMapService;

    @Override
    public Object getSmartDataRequest(AdeRequest data, String analyzeType) {
        ReportScene reportScene = null;
        if (StringUtil.isNotBlank(data.getSceneCode())) {
            reportScene = themeMapService.querySceneMaps(data.getTenantId(), data.getUserToken(), data.getLocale(), data.getSceneCode());
            data.setActionId(reportScene.getActionId());
        } else {
            // Without a scene code there is no scene and no action to pull data for.
            return new ArrayList<>(0);
        }
        Context context = Context.processingRequest(data, analyzeType, reportScene);
        return adeService.getSmartDataRequest(context, reportScene);
    }
}
