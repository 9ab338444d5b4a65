package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * BMD metadata of a workspace; carried in BizParams, not read.
 */
@Data
@NoArgsConstructor
public class BmdMeta implements Serializable {

    private static final long serialVersionUID = 1L;
}
