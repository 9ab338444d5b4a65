/*
 * Schedule settings for a scene's when list, stored as the raw codes listed in the field comments.
 * Lombok generates the accessors and constructors, and nothing here keeps values inside those
 * ranges.
 */
package com.drarenor.agiledata.logcheck.pojo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SceneWhen implements Serializable {
    private static final long serialVersionUID = -4862055622698763629L;
    private String            start_time;      // 执行时间，hh:mm:ss
    private Integer           repeat_type;     // 排程周期类型，1（即时），2（每日），3（每周），4（每月）
    private Integer           frequency;       // 每日频率，1（一次），2（每隔）
    private Integer           weekly;          // 每隔一週，1（是），0（否）
    /**
     * byday is a String, while the other codes are Integers.
     */
    private String           byday;           // 每週天次，1（週一），2（週二），3（週三）...
    private Integer           monthly;
    private Integer           bymonthday;      // 几号执行，1（1号），2（2号）...
    private Integer           byWeeklyday;            // 一月内第几个周几执行，1（第一个遇到的周x），2（第二个遇到的周x），3（第三个遇到的周x），4（第四个遇到的周x），5（最后一个遇到的周x），
}
