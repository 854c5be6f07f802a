package com.galnolor.dev.base.infrastructure.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import org.jooq.Table;

/**
 * Marks a Long id that must exist as the identity value of a row in the given table.
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = PrimaryKeyExistsLongImpl.class)
public @interface PrimaryKeyExists {

    /**
     * Bundle key of the text for a missing id.
     */
    String message() default "PRIMARY_KEY_NOT_EXISTS";

    // Bean Validation requires groups and payload on every constraint. With nullable false, a null
    // id fails, as DataAccessTest's Ref(null, …) shows.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * Table class with a Long identity, instantiated through TablePools.
     */
    Class<? extends Table> table();

    /**
     * When true, null and ids below 1 pass without a query.
     */
    boolean nullable() default false;
}
