package com.drarenor.agiledata.logcheck.pojo;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One data pull: an action of a scene.
 */
@Data
@NoArgsConstructor
public class PullData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String actionId;

    private String sceneCode;
}
