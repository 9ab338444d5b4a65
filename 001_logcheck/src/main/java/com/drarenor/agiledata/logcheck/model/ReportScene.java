/*
 * Carries a report scene's definition: its code, per-action lists of pulling parameters, display
 * and language settings, recast options and data source, with Lombok supplying accessors and
 * constructors.
 */
package com.drarenor.agiledata.logcheck.model;

import com.drarenor.agiledata.logcheck.pojo.Scene;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReportScene implements Serializable {

    private static final long serialVersionUID = 4526972772063876902L;

    private String code;
    private Map<String, List<PullingParam>> actionParamDefine;
    private List<Object> intentions;
    private List<Object> show;
    private Object language;
    private String version;
    private Scene scene;
    private String sceneTitle;
    /**
     * These defaults apply only through the no-args constructor; the all-args constructor assigns
     * whatever is passed, including null.
     */
    private Boolean useRecast = true;
    private Map<String, Object> recast = new HashMap<>(2);
    private String actionId;
    private List<Object> showType;
    private Object lang;
    private List<Object> actionRelation;
    private String dataSource;

}
