/*
 * An immutable error body that is made only through the error factory. Jackson reads its two
 * getters to write the JSON.
 */
package com.galnolor.dev.base.ui.dto.response;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Body of an error answer, written as {"code":…,"message":…}.
 */
@JsonPropertyOrder({"code", "message"})
public class Response {

    private final int mCode;

    private final String mMessage;

    private Response(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    // The arguments come as message then code, the reverse of the constructor's order.
    public static Response error(String message, int code) {
        return new Response(code, message);
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
