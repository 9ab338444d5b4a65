/*
 * Holds one scene: a code plus who, when, what, where and terminal lists, with Lombok generating
 * accessors and both constructors. processingWho and processingWhat each replace one list on the
 * given scene with a fresh one-element list holding a BaseEntity. Each creates a new Scene when
 * passed null and returns the scene, so calls can be chained. Neither reads or changes the
 * instance it is called on.
 */
package com.drarenor.agiledata.logcheck.pojo;

import com.drarenor.agiledata.logcheck.model.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * scene对象
 * 
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Scene implements Serializable {
    private static final long serialVersionUID = 3916791767246369480L;
    private String            code;                // 场景代码

    private List<BaseEntity> who = new ArrayList<>(1); // 对应状态管理的 user 状态
    private List<SceneWhen>   when = new ArrayList<>(1);
    private List<BaseEntity> what = new ArrayList<>(1); // 对应状态管理的 action 状态
    private List<Object>      where = new ArrayList<>(1);
    private List<String>      terminal = new ArrayList<>(2);
    
    /**
     * 组织 SceneBean 的 who字段
     * @param scene
     * @return
     */
    public Scene processingWho(Scene scene,Object who) {
        if (scene == null) {
            scene = new Scene();
        }
        List<BaseEntity> whoLst = new ArrayList<>(1); // 对应状态管理的 user 状态
        BaseEntity sceneWho = new BaseEntity();
        // The who entry is always typed user, while processingWhat takes its type from the caller.
        sceneWho.setType("user");
        sceneWho.setValue(who);
        whoLst.add(sceneWho);
        // Setting a new list discards any earlier who entries on the scene.
        scene.setWho(whoLst);
        return scene;

    }
    
    /**
     * 组织 SceneBean 的 what字段
     * @param scene
     * @return
     */
    public Scene processingWhat(Scene scene,String type,String what) {
        if (scene == null) {
            scene = new Scene();
        }
        List<BaseEntity> whatLst = new ArrayList<>(1); // 对应状态管理的 action 状态
        BaseEntity sceneWhat = new BaseEntity();
        sceneWhat.setType(type);
        sceneWhat.setValue(what);
        whatLst.add(sceneWhat);
        scene.setWhat(whatLst);
        return scene;

    }
}
