/*
 * Names the resource bundle a type's messages come from; runtime retention lets MessageHelper read
 * it by reflection.
 */
package com.galnolor.dev.base.infrastructure.message;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target(ElementType.TYPE)
public @interface BundleName {
    /**
     * Any ".properties" text in the name is removed before loading.
     */
    String value();
}
