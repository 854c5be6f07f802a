package com.galnolor.dev.base.constant;

import com.galnolor.dev.base.infrastructure.message.BundleName;
import com.galnolor.dev.base.infrastructure.message.MsgRes;

/**
 * Message keys raised by the service; their texts are in exception_msg.properties.
 */
@BundleName("exception_msg")
public enum ExceptionMsg implements MsgRes {
    /**
     * Each constant's name is its bundle key, so renaming one needs the same change in
     * exception_msg.properties and wherever the key is given as a string.
     */
    CAPTCHA_CODE_EXPIRED,
    CAPTCHA_CODE_BLANK,
    CAPTCHA_CODE_INVALID,
    PRIMARY_KEY_NOT_EXISTS
}
