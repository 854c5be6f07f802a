/*
 * Marker annotation for methods with no members, kept at run time so code can detect it by
 * reflection.
 */
package com.galnolor.dev.base.infrastructure.advice;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PureResponseBody {
}
