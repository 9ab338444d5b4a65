package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One typed entry of a scene's who or what list.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** type. */
    private String type;

    /** value. */
    private Object value;
}
