/*
 * Unchecked exception without a message; GlobalExceptionHandler answers it with code 401.
 */
package com.galnolor.dev.base.infrastructure.exception;

public class UnauthorizedException extends RuntimeException {
}
