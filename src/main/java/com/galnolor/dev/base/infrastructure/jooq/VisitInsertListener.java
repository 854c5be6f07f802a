/*
 * During SQL rendering, fills in created_at and updated_at with the current epoch second on INSERT
 * statements that leave them out, provided the target table has those columns. jOOQ's insert query
 * keeps its target table and its column-to-value map in non-public fields. The three @Bean methods
 * look those fields up by name through reflection, and Spring injects them back into this
 * component by qualifier. visitStart reads the table and the map from each InsertQuery and adds a
 * value for each timestamp column the table declares but the insert doesn't name.
 */
package com.galnolor.dev.base.infrastructure.jooq;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jooq.Clause;
import org.jooq.InsertQuery;
import org.jooq.QueryPart;
import org.jooq.Table;
import org.jooq.VisitContext;
import org.jooq.impl.DSL;
import org.jooq.impl.DefaultVisitListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

@Component
public class VisitInsertListener extends DefaultVisitListener {
    private static final Logger log = LoggerFactory.getLogger(VisitInsertListener.class);

    private final static String FIELD_CREATED_AT = "created_at";
    private final static String FIELD_UPDATED_AT = "updated_at";

    /**
     * Holds InsertQueryImpl's insertMaps field; the object it yields carries the table and values
     * fields read through the next two fields.
     */
    @Autowired
    @Qualifier("org.jooq.impl.InsertQueryImpl.insertMaps")
    private Field mInsertMapsField;

    @Autowired
    @Qualifier("org.jooq.impl.FieldMapsForInsert.values")
    private Field mValuesField;

    @Autowired
    @Qualifier("org.jooq.impl.FieldMapsForInsert.table")
    private Field mTableField;

    /**
     * Called for every visited query part; the checks below narrow it to the start of an INSERT
     * clause whose part is the InsertQuery itself.
     */
    @Override
    public void visitStart(VisitContext context) {
        super.visitStart(context);

        // A null render context means this visit produces no SQL text, so there is nothing to add.
        if (context.renderContext() == null) {
            return;
        }

        // If our reflection code failed, don't do anything.
        if (mInsertMapsField == null || mValuesField == null || mTableField == null) {
            return;
        }

        Clause clause = context.clause();
        if (clause != Clause.INSERT) {
            return;
        }

        QueryPart queryPart = context.queryPart();
        if (!(queryPart instanceof InsertQuery)) {
            return;
        }

        InsertQuery insertQuery = (InsertQuery) queryPart;
        // insertMaps is the holder from which both the target table and the column map are read
        // reflectively.
        Object insertMaps = ReflectionUtils.getField(mInsertMapsField, insertQuery);
        Table table = (Table) ReflectionUtils.getField(mTableField,
                                                       insertMaps);
        if (table == null) {
            return;
        }
        Map<org.jooq.Field<?>, List<org.jooq.Field<?>>> values =
                (Map<org.jooq.Field<?>, List<org.jooq.Field<?>>>) ReflectionUtils.getField(
                        mValuesField,
                        insertMaps);
        if (values == null) {
            return;
        }

        // A column is added only when the table declares it and the caller hasn't already given it
        // a value; names are compared unqualified, so an explicit created_at from the caller is
        // kept.
        if (table.field(FIELD_CREATED_AT) != null && values.keySet()
                                                           .stream()
                                                           .noneMatch(it -> Objects.equals(
                                                                   it.getName(),
                                                                   FIELD_CREATED_AT))) {
            insertQuery.addValue(
                    DSL.field(DSL.name(FIELD_CREATED_AT)),
                    getUnixTimestamp());
        }

        // This is checked apart from created_at, so a table that has only updated_at still gets it
        // filled.
        if (table.field(FIELD_UPDATED_AT) != null && values.keySet()
                                                           .stream()
                                                           .noneMatch(it -> Objects.equals(
                                                                   it.getName(),
                                                                   FIELD_UPDATED_AT))) {
            insertQuery.addValue(
                    DSL.field(DSL.name(FIELD_UPDATED_AT)),
                    getUnixTimestamp());
        }
    }

    /**
     * Whole seconds since the Unix epoch, the unit the Long converters in this package read back
     * as Instant or local dates and times.
     */
    private long getUnixTimestamp() {
        return Instant.now().getEpochSecond();
    }

    @Bean("org.jooq.impl.InsertQueryImpl.insertMaps")
    public Field provideInsertMapsField() {
        /*
          Of course, this is an internal knowledge, so we must be as
          safe as possible when we access it.
        */
        try {
            Class<?> clazz = Class.forName("org.jooq.impl.InsertQueryImpl");
            Field insertMapsField = ReflectionUtils.findField(clazz, "insertMaps");

            if (insertMapsField == null) {
                // jOOQ internals have changed and the insertMaps field was
                // not found again
                return null;
            }
            // setAccessible lets ReflectionUtils.getField read the field whatever its declared
            // access.
            insertMapsField.setAccessible(true);
            return insertMapsField;
        } catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Looks up the column-to-value map inside FieldMapsForInsert, which visitStart searches for
     * timestamp columns the caller already named.
     */
    @Bean("org.jooq.impl.FieldMapsForInsert.values")
    public Field provideFieldMapsForInsertValuesField() {
        try {
            Class<?> clazz = Class.forName("org.jooq.impl.FieldMapsForInsert");
            Field valuesField = ReflectionUtils.findField(clazz, "values");

            if (valuesField == null) {
                // jOOQ internals have changed and the values field was not
                // found again
                return null;
            }

            valuesField.setAccessible(true);
            return valuesField;
        } catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Looks up the target table inside FieldMapsForInsert; visitStart asks it whether created_at
     * and updated_at exist.
     */
    @Bean("org.jooq.impl.FieldMapsForInsert.table")
    public Field provideFieldMapsForInsertTableField() {
        try {
            Class<?> clazz = Class.forName("org.jooq.impl.FieldMapsForInsert");
            Field tableField = ReflectionUtils.findField(clazz, "table");

            if (tableField == null) {
                // jOOQ internals have changed and the table field was not
                // found again
                return null;
            }

            tableField.setAccessible(true);
            return tableField;
        } catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
}
