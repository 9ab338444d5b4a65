/*
 * Builds the parameter maps used to pull data for one or more actions of a report scene.
 * getSmartDataRequest reads business parameters, scene and pull data from the context, marks the
 * scene as a real-time query for the first pull data's action id, and hands off to
 * getDataByActionId. That method splits the id on commas, fetches action parameters once for all
 * ids, and builds one map per id in id order. The last step writes recast and data-description
 * results back into the shared BizParams and merges pulling params into its param map, so later
 * ids see earlier changes.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.model.ActionParams;
import com.drarenor.agiledata.logcheck.model.Context;
import com.drarenor.agiledata.logcheck.model.ReportScene;
import com.drarenor.agiledata.logcheck.model.Snapshot;
import com.drarenor.agiledata.logcheck.pojo.BizParams;
import com.drarenor.agiledata.logcheck.pojo.PullData;
import com.drarenor.agiledata.logcheck.pojo.Scene;
import com.drarenor.agiledata.logcheck.service.AdeService;
import com.drarenor.agiledata.logcheck.service.ThemeMapService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("adeService")
public class AdeServiceImpl implements AdeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AdeServiceImpl.class);
    @Autowired
    private ThemeMapService themeMapService;

    @Override
    public Object getSmartDataRequest(Context context, ReportScene reportScene) {

        BizParams bizParams = context.getBizParams();
        Scene scene = context.getScene();

        Snapshot snapshot = new Snapshot();
        // The snapshot id is derived from the tenant, the rule id (an empty string when null) and
        // the EOC map, then stored back onto the snapshot.
        String snapshotId = snapshot.setSnapshotId(bizParams.getTenantId(), bizParams.getRuleId() == null ? "" : bizParams.getRuleId(), context.getBizParams().getEocMap());
        snapshot.setSnapshotId(snapshotId);

        List<PullData> pullDatas = context.getPullData();
        // Only the first pull data is used; an empty list here throws IndexOutOfBoundsException.
        PullData pullData = pullDatas.get(0);
        String actionId = pullData.getActionId();

        scene.processingWhat(scene, "realTimeQuery", actionId);

        // Falls back to an empty map so the per-action lookups in getDataByActionId never read
        // from a null map.
        Map<String, Object> sysActionParam = new HashMap<>();
        if (context.getSysParam() != null) {
            sysActionParam = context.getSysParam();
        }
        return getDataByActionId(actionId, bizParams, sysActionParam, reportScene);
    }

    private Object getDataByActionId(String actionId, BizParams bizParams, Map<String, Object> sysActionParam, ReportScene reportScene) {
        List<Object> datas = new ArrayList<>(4);
        // One lookup covers all ids: for example, actionId "a,b" is sent as the list [a, b].
        List<ActionParams> actionParams = themeMapService.getActionParamsByActionIds(bizParams.getTenantId(), bizParams.getUserToken(), bizParams.getLocale(), Arrays.asList(actionId.split(",")));

        List<String> foreachActionId = new ArrayList<>(1);
        // actionId may hold several comma-separated ids
        if (actionId.contains(",")) {
            String[] actionIds = actionId.split(",");
            // For "a,b" the loop runs over a and then b; for "a" it runs over a single id. Both
            // branches give the same ids as the split above.
            foreachActionId = (List<String>) CollectionUtils.arrayToList(actionIds);
        } else {
            foreachActionId.add(actionId);
        }

        for (String actionID : foreachActionId) {
            PullData newPullData = new PullData();
            newPullData.setActionId(actionID);
            newPullData.setSceneCode(reportScene.getCode());
            // An empty ActionParams is the fallback when no fetched entry matches this id; the
            // first matching entry wins.
            ActionParams findActionParam = new ActionParams();
            for (ActionParams actionParam : actionParams) {
                if (actionID.equals(actionParam.getActionId())) {
                    findActionParam = actionParam;
                    break;
                }
            }
            // The scene's default recast for this id, or null when the scene has no entry for it.
            Object defaultRecasts = reportScene.getRecast().get(actionID);
            // The system param for this id is passed only when it is a non-empty map; otherwise
            // null is passed.
            datas.add(getSmartDataRequestByActionId(actionID, reportScene.getCode(), bizParams, findActionParam, !CollectionUtils.isEmpty((Map<String, Object>) sysActionParam.get(actionID)) ? (Map<String, Object>) sysActionParam.get(actionID) : null, defaultRecasts));
        }


        return datas;
    }

    /**
     * Assembles the map for one action with tenantId, actionId, an optional dataDescription,
     * sysParam, param and eocMap.
     */
    private Object getSmartDataRequestByActionId(String actionId, String sceneCode, BizParams bizParams, ActionParams findActionParam, Object sysParam, Object defaultRecasts) {
        Map<String, Object> pullDataParams = new HashMap<>(5);
        pullDataParams.put("tenantId", bizParams.getTenantId());
        pullDataParams.put("actionId", actionId);

        // Stays empty unless a recast exists for the scene, so param is an empty map for actions
        // without one.
        Map<String, Object> pullingParams = new HashMap<>(2);

        // 当前action存在重述信息  则需要替换值
        if (!CollectionUtils.isEmpty(bizParams.getRecast())) {
            Map<String, Object> executionRecast = bizParams.getRecast();
            if (executionRecast.keySet().contains(sceneCode) && executionRecast.get(sceneCode) != null) {
                // buildParam returns a map holding param, recast and dataDescription. The scene's
                // recast is replaced in place, and the description is stored on bizParams for the
                // check below.
                Map<String, Object> recastAndPullingParam = Context.buildParam(executionRecast.get(sceneCode), bizParams.getParam(), findActionParam, defaultRecasts, bizParams.getDimension());
                pullingParams = (Map<String, Object>) recastAndPullingParam.get("param");
                executionRecast.put(sceneCode, recastAndPullingParam.get("recast"));
                bizParams.setDataDescription((Map<String, Object>) recastAndPullingParam.get("dataDescription"));
            }
        }

        // Uses whatever description bizParams holds at this point, whether it was set just above
        // or earlier.
        if (!CollectionUtils.isEmpty(bizParams.getDataDescription())) {
            pullDataParams.put("dataDescription", bizParams.getDataDescription());
        }

        pullDataParams.put("sysParam", sysParam);
        pullDataParams.put("param", pullingParams);
        // An empty map replaces a null EOC map, so the eocMap key always holds a map.
        pullDataParams.put("eocMap", bizParams.getEocMap() == null ? Collections.EMPTY_MAP : bizParams.getEocMap());

        // Merges the pulling params into the shared param map. This changes bizParams for the
        // caller and for the next action in the loop, whose buildParam call reads
        // bizParams.getParam().
        bizParams.getParam().putAll(pullingParams);

        return pullDataParams;
    }
}
