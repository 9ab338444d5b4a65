/*
 * A serializable bean pairing a monitor rule ID with a monitor time, both held as strings, with
 * Lombok-made accessors and constructors.
 */
package com.drarenor.agiledata.logcheck.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Monitor implements Serializable {
    private static final long serialVersionUID = -6578475899201827031L;
    private String monitorRuleId;
    private String monitorTime;
}
