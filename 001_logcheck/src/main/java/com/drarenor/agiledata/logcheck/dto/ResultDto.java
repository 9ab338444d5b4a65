package com.drarenor.agiledata.logcheck.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * What a handler answers: a code, a message, the data and, for pages, the total.
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
public class ResultDto<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int CODE_OK = 200;

    public static final int CODE_ERROR = 500;

    private int code;

    private String message;

    private T data;

    private Integer total;

    /**
     * Raw, so that a handler can chain setData into whatever result type it declares.
     */
    public static ResultDto buildOK() {
        return new ResultDto<>().setCode(CODE_OK).setMessage("success");
    }

    public static ResultDto buildError() {
        return buildError("error");
    }

    public static ResultDto buildError(String message) {
        return new ResultDto<>().setCode(CODE_ERROR).setMessage(message);
    }
}
