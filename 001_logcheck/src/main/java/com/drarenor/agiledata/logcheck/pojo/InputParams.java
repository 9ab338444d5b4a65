/*
 * Carries a saler number and a month as strings. fastjson maps these fields to snake_case keys, so
 * salerNo is read and written as saler_no.
 */
package com.drarenor.agiledata.logcheck.pojo;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JSONType(naming = PropertyNamingStrategy.SnakeCase)
public class InputParams implements Serializable {
    private static final long serialVersionUID = -4169425271319474593L;
    private String salerNo;
    private String month;
}
