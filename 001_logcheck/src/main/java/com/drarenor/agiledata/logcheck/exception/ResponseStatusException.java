package com.drarenor.agiledata.logcheck.exception;

import com.drarenor.app.container.exceptions.DWRuntimeException;

/**
 * 自定义响应错误异常.
 */
public class ResponseStatusException extends DWRuntimeException {

    /**
     * getErrorType.
     *
     * @return 错误类型
     */
    @Override
    public String getErrorType() {
        // Every instance reports the same error type, whatever code or message it carries.
        return "application";
    }

    /**
     * 构造函数.
     *
     * @param code 自定义异常code码
     * @param message 自定义异常描述内容
     */
    public ResponseStatusException(String code, String message) {
        super(code, message);
    }

    /**
     * 构造函数.
     *
     * @param errorCode 错误码
     * @param message 错误描述
     * @param messageArgs 不支持翻译的参数
     */
    public ResponseStatusException(String errorCode, String message, String... messageArgs) {
        // A call with exactly two strings binds to the two-string constructor, because Java
        // prefers fixed arity over varargs.
        super(errorCode, message, messageArgs);
    }

    /**
     * 构造函数.
     *
     * @param message 错误描述
     * @param cause 异常堆栈
     */
    public ResponseStatusException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 构造函数.
     *
     * @param errorCode 错误码
     * @param message 错误描述
     * @param cause 异常堆栈
     */
    public ResponseStatusException(String errorCode, String message, Throwable cause) {
        // A Throwable third argument selects this overload rather than the varargs one.
        super(errorCode, message, cause);
    }

    /**
     * 工厂方法.
     *
     * @param code 自定义异常code码
     * @param params 是被格式化的字符串占位参数
     * @return 自定义异常实例
     */
    public static ResponseStatusException buildResponseStatusException(String code, String... params) {
        return new ResponseStatusException(code, code, params);
    }
}
