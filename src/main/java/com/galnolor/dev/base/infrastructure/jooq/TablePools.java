/*
 * Caches one Table instance per class name in a concurrent map. The first request for a class
 * creates the instance through its no-argument constructor, and later requests for that class
 * return the same instance.
 */
package com.galnolor.dev.base.infrastructure.jooq;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jooq.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TablePools {
    private static final Logger log = LoggerFactory.getLogger(TablePools.class);
    private static final Map<String, Table> TABLE_POOL = new ConcurrentHashMap<>();

    public static Table getTable(Class<? extends Table> tableClazz) throws RuntimeException {
        // A failed construction is rethrown unchecked with only its message, and computeIfAbsent
        // stores nothing then, so the next call tries again.
        return TABLE_POOL.computeIfAbsent(tableClazz.getName(), s -> {
            try {
                return tableClazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e.getMessage());
            }
        });
    }
}
