/*
 * During SQL rendering, adds updated_at with the current epoch second to UPDATE statements whose
 * SET list doesn't already name it, provided the target table has that column. The update query's
 * assignment map and that map's table are non-public jOOQ fields. The two @Bean methods find them
 * through reflection, and Spring injects them back into this component by qualifier for visitStart
 * to read.
 */
package com.galnolor.dev.base.infrastructure.jooq;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jooq.Clause;
import org.jooq.QueryPart;
import org.jooq.Table;
import org.jooq.UpdateQuery;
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
public class VisitUpdateListener extends DefaultVisitListener {
    private static final Logger log = LoggerFactory.getLogger(VisitUpdateListener.class);

    private final static String FIELD_UPDATED_AT = "updated_at";

    /**
     * Holds UpdateQueryImpl's updateMap field; the object it yields is both the source of the
     * table and the map whose keys are checked.
     */
    @Autowired
    @Qualifier("org.jooq.impl.UpdateQueryImpl.updateMap")
    private Field mUpdateMapField;

    @Autowired
    @Qualifier("org.jooq.impl.FieldMapForUpdate.table")
    private Field mTableField;

    /**
     * As with inserts, this runs for every visited part and acts only at the start of an UPDATE
     * clause on the UpdateQuery itself.
     */
    @Override
    public void visitStart(VisitContext context) {
        super.visitStart(context);

        if (context.renderContext() == null) {
            return;
        }

        // If our reflection code failed, don't do anything.
        if (mUpdateMapField == null || mTableField == null) {
            return;
        }

        Clause clause = context.clause();
        if (clause != Clause.UPDATE) {
            return;
        }

        QueryPart queryPart = context.queryPart();
        if (!(queryPart instanceof UpdateQuery)) {
            return;
        }

        UpdateQuery updateQuery = (UpdateQuery) queryPart;
        // The same object is used twice: its table field is read reflectively, and then it is used
        // directly as the column-to-value map.
        Object updateMap = ReflectionUtils.getField(mUpdateMapField, updateQuery);
        Table table = (Table) ReflectionUtils.getField(mTableField,
                                                       updateMap);
        if (table == null) {
            return;
        }

        Map<org.jooq.Field<?>, List<org.jooq.Field<?>>> values = (Map<org.jooq.Field<?>, List<org.jooq.Field<?>>>) updateMap;
        if (values == null) {
            return;
        }

        // Only the unqualified column name is compared, so an explicit updated_at assignment from
        // the caller is left as it is; otherwise the current second is added.
        if (table.field(FIELD_UPDATED_AT) != null && values.keySet()
                                                           .stream()
                                                           .noneMatch(it -> Objects.equals(
                                                                   it.getName(),
                                                                   FIELD_UPDATED_AT))) {
            updateQuery.addValue(
                    DSL.field(DSL.name(FIELD_UPDATED_AT)),
                    getUnixTimestamp());
        }
    }

    /**
     * Whole seconds since the Unix epoch, the same unit the insert listener writes.
     */
    private long getUnixTimestamp() {
        return Instant.now().getEpochSecond();
    }

    @Bean("org.jooq.impl.UpdateQueryImpl.updateMap")
    public Field provideUpdateMapField() {
        /*
          Of course, this is an internal knowledge, so we must be as
          safe as possible when we access it.
        */
        try {
            Class<?> clazz = Class.forName("org.jooq.impl.UpdateQueryImpl");
            Field updateMapField = ReflectionUtils.findField(clazz, "updateMap");

            if (updateMapField == null) {
                // jOOQ internals have changed and the updateMap field was
                // not found again
                return null;
            }
            // setAccessible lets the field be read whatever its declared access.
            updateMapField.setAccessible(true);
            return updateMapField;
        } catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Looks up the table held by FieldMapForUpdate; visitStart asks it whether updated_at exists.
     */
    @Bean("org.jooq.impl.FieldMapForUpdate.table")
    public Field provideFieldMapForUpdateTableField() {
        try {
            Class<?> clazz = Class.forName("org.jooq.impl.FieldMapForUpdate");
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
