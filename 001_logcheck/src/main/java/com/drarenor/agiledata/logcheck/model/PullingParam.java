/*
 * A named pulling parameter with its value and a list of rules; Lombok generates accessors,
 * equals, hashCode and both constructors.
 */
package com.drarenor.agiledata.logcheck.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PullingParam implements Serializable {

    private static final long serialVersionUID = -8507843314551895269L;

    private String pullingParamName;
    private String value;
    private List<PullingParamRule> rule;

}
