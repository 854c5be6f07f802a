/*
 * Base for jOOQ data-access classes. It holds the injected DSLContext and turns a Spring Data
 * Pageable or Sort into offset, limit and ORDER BY clauses on a SelectQuery. Sort property names
 * become unquoted SQL names only when every dot-separated part matches a plain-identifier pattern;
 * otherwise IllegalArgumentException is thrown.
 */
package com.galnolor.dev.base.infrastructure.repository.db;

import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.SelectQuery;
import org.jooq.SortField;
import org.jooq.SortOrder;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public abstract class BaseDAO {

    @Autowired
    protected DSLContext mDSLContext;

    
    protected <R extends Record> SelectQuery<R> applyPagination(SelectQuery<R> selectQuery, Pageable pageable) {
        if (pageable == null) {
            return selectQuery;
        }

        // The offset is narrowed to int; page index 3 with size 20 gives offset 60 and limit 20.
        selectQuery.addOffset((int) pageable.getOffset());
        selectQuery.addLimit(pageable.getPageSize());
        // The Pageable's sort is applied here too, so callers passing a Pageable need not call
        // applySort separately.
        applySort(selectQuery, pageable.getSort());

        return selectQuery;
    }

    
    protected <R extends Record> SelectQuery<R> applySort(SelectQuery<R> selectQuery, Sort sort) {
        if (sort == null) {
            return selectQuery;
        }

        // Orders are added in iteration order, so the first Sort.Order becomes the primary ORDER
        // BY key.
        for (Sort.Order order : sort) {
            SortOrder sortOrder = order.getDirection().isAscending() ? SortOrder.ASC : SortOrder.DESC;
            SortField sortField = sortFieldOf(order.getProperty()).sort(sortOrder);

            // A null handling or NATIVE leaves null placement to the database.
            if (order.getNullHandling() != null) {
                switch (order.getNullHandling()) {
                    case NULLS_FIRST:
                        sortField.nullsFirst();
                        break;
                    case NULLS_LAST:
                        sortField.nullsLast();
                        break;
                    default:
                        break;
                }
            }

            selectQuery.addOrderBy(sortField);
        }

        return selectQuery;
    }

    private static Field<Object> sortFieldOf(String property) {
        // Splitting with limit -1 keeps empty parts, so "a..b", ".a" or a null property fail the
        // pattern instead of being collapsed.
        String[] parts = property == null ? new String[]{""} : property.split("\\.", -1);
        for (String part : parts) {
            if (!part.matches("[A-Za-z_][A-Za-z0-9_$]*")) {
                throw new IllegalArgumentException("Invalid sort property: " + property);
            }
        }
        // For example, "user.created_at" becomes the qualified unquoted name user.created_at.
        return DSL.field(DSL.unquotedName(parts));
    }

}
