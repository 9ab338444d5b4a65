/*
 * Names a skill by its key, with a display name and a description.
 */
package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A skill that questions are asked with.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Skill implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private String name;

    private String description;
}
