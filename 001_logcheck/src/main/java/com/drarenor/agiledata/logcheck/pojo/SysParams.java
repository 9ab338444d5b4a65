package com.drarenor.agiledata.logcheck.pojo;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Marker parameters of a fixed data pull; carried in Context, not read.
 */
@Data
@NoArgsConstructor
public class SysParams implements Serializable {

    private static final long serialVersionUID = 1L;
}
