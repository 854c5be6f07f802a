package com.galnolor.dev.base.infrastructure.exception;

/**
 * Business failure whose message is a bundle key; the handler answers it with its code.
 */
public class CommonBusinessException extends RuntimeException {

    /**
     * This is the HTTP status, and it is also written as the code of the error body.
     */
    private final int mCode;

    /**
     * The code defaults to 400.
     */
    public CommonBusinessException(String message) {
        // The message is a key such as CAPTCHA_CODE_BLANK, not the text that is shown.
        super(message);
        mCode = 400;
    }

    public int getCode() {
        return mCode;
    }
}
