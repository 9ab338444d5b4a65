package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One input or output parameter of an action.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** name. */
    private String name;
}
