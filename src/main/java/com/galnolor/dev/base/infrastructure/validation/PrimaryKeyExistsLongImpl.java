/*
 * Checks that a Long id names an existing row in the table given by the PrimaryKeyExists
 * annotation, running an EXISTS query against that table's identity column. initialize copies the
 * annotation's table and nullable settings, and validate uses them; a false result or query error
 * flows through the base class's failure handling.
 */
package com.galnolor.dev.base.infrastructure.validation;

import com.galnolor.dev.base.infrastructure.jooq.TablePools;

import javax.validation.ConstraintValidatorContext;

import org.jooq.DSLContext;
import org.jooq.Identity;
import org.jooq.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

class PrimaryKeyExistsLongImpl extends BaseConstraintValidator<PrimaryKeyExists, Long> {

    private static final Logger log = LoggerFactory.getLogger(PrimaryKeyExistsLongImpl.class);

    @Autowired
    private DSLContext mDSLContext;

    private Class<? extends Table> mTable = null;
    private boolean mNullable;

    @Override
    public void initialize(PrimaryKeyExists constraintAnnotation) {
        mTable = constraintAnnotation.table();
        mNullable = constraintAnnotation.nullable();
    }


    @Override
    protected boolean validate(Long primaryKey, ConstraintValidatorContext context) {
        // 是否可空
        if (mNullable && (primaryKey == null || primaryKey < 1)) {
            return true;
        }
        Table<?> table = TablePools.getTable(mTable);
        // Unchecked cast so the identity column can be compared with the Long id.
        Identity<?, Long> identity = (Identity<?, Long>) table.getIdentity();
        // When not nullable, null or a value below 1 fails before any query because of the
        // short-circuit; otherwise the result is whether a row with that id exists.
        return primaryKey != null && primaryKey > 0 && mDSLContext.fetchExists(mDSLContext.selectOne().from(identity.getTable()).where(identity.getField().eq(primaryKey)));
    }
}
