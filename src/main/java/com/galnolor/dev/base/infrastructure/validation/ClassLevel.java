package com.galnolor.dev.base.infrastructure.validation;

/**
 * Javax 提供的Default是用来在标准情况下使用的时候用。如果你需要定制化的验证，请使用@Validated
 */
public interface ClassLevel {

}
