/*
 * Holds only the scene title of an instant request's scene definition.
 */
package com.drarenor.agiledata.logcheck.pojo;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Scene definition of an instant request.
 */
@Data
@NoArgsConstructor
public class SceneDefine implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sceneTitle;
}
