/*
 * Static helpers that build jOOQ Conditions for optional query filters. The first group compares
 * an Instant column either with a calendar date, widened to that day's UTC span in epoch seconds,
 * or with a raw Long passed through timestamp. A generic group does the same Long comparisons for
 * a column of any Temporal type. The IfNotNull and IfNotBlank groups skip the filter when the
 * input is null, or empty for strings, by returning noCondition or, in the SelectQuery overloads,
 * by leaving the query untouched. Every skip decision except the one in containsIfNotBlank goes
 * through isNullOrBlank.
 */
package com.galnolor.dev.base.infrastructure.util;

import static org.apache.logging.log4j.util.Strings.isBlank;
import static org.jooq.impl.DSL.field;
import static org.jooq.impl.DSL.noCondition;
import static org.springframework.util.StringUtils.isEmpty;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.Temporal;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.SelectQuery;
import org.jooq.TableField;

public class DSLUtils {

  /**
   * Matches any instant within the given UTC day as an inclusive BETWEEN D AND D+86399, where D is
   * the epoch second of that day's midnight.
   */
  public static Condition eq(TableField<?, Instant> field, LocalDate date) {
    // LocalTime.MIN is 00:00:00, so this binds D, the day's UTC midnight in epoch seconds.
    Field<Instant> startTimeField = timestamp(LocalDateTime.of(date, LocalTime.MIN).toEpochSecond(ZoneOffset.UTC), Instant.class);
    // LocalTime.MAX is 23:59:59.999999999, but toEpochSecond drops the nanoseconds, giving
    // D+86399.
    Field<Instant> endTimeField = timestamp(LocalDateTime.of(date, LocalTime.MAX).toEpochSecond(ZoneOffset.UTC), Instant.class);
    return field.between(startTimeField, endTimeField);
  }

  /**
   * The Long is bound unchanged through timestamp, so no unit conversion happens here; the
   * LocalDate overloads, by contrast, bind epoch seconds.
   */
  public static Condition eq(TableField<?, Instant> field, Long timestamp) {
    Field<Instant> dateField = timestamp(timestamp, Instant.class);
    return field.eq(dateField);
  }

  /**
   * Complement of the date eq, NOT BETWEEN D AND D+86399, so it keeps instants before that UTC
   * midnight or after the day's last whole second.
   */
  public static Condition notEqual(TableField<?, Instant> field, LocalDate date) {
    Field<Instant> startTimeField = timestamp(LocalDateTime.of(date, LocalTime.MIN).toEpochSecond(ZoneOffset.UTC), Instant.class);
    Field<Instant> endTimeField = timestamp(LocalDateTime.of(date, LocalTime.MAX).toEpochSecond(ZoneOffset.UTC), Instant.class);
    return field.notBetween(startTimeField, endTimeField);
  }

  public static Condition notEqual(TableField<?, Instant> field, Long timestamp) {
    Field<Instant> dateField = timestamp(timestamp, Instant.class);
    return field.notEqual(dateField);
  }

  /**
   * Strictly after the day: it compares with the day's last second D+86399, so an instant at
   * D+86400 (the next midnight) matches while D+86399 does not.
   */
  public static Condition greaterThan(TableField<?, Instant> field, LocalDate date) {
    Field<Instant> endTimeField = timestamp(LocalDateTime.of(date, LocalTime.MAX).toEpochSecond(ZoneOffset.UTC), Instant.class);
    return field.greaterThan(endTimeField);
  }

  public static Condition greaterThan(TableField<?, Instant> field, Long timestamp) {
    Field<Instant> dateField = timestamp(timestamp, Instant.class);
    return field.greaterThan(dateField);
  }

  /**
   * From the day's UTC midnight D onward, inclusive; paired with lessOrEqual on the same date, it
   * selects the same span as eq.
   */
  public static Condition greaterOrEqual(TableField<?, Instant> field, LocalDate date) {
    Field<Instant> startTimeField = timestamp(LocalDateTime.of(date, LocalTime.MIN).toEpochSecond(ZoneOffset.UTC), Instant.class);
    return field.greaterOrEqual(startTimeField);
  }

  public static Condition greaterOrEqual(TableField<?, Instant> field, Long timestamp) {
    Field<Instant> dateField = timestamp(timestamp, Instant.class);
    return field.greaterOrEqual(dateField);
  }

  /**
   * Strictly before the day's UTC midnight D, so the whole day itself is excluded.
   */
  public static Condition lessThan(TableField<?, Instant> field, LocalDate date) {
    Field<Instant> startTimeField = timestamp(LocalDateTime.of(date, LocalTime.MIN).toEpochSecond(ZoneOffset.UTC), Instant.class);
    return field.lessThan(startTimeField);
  }

  public static Condition lessThan(TableField<?, Instant> field, Long timestamp) {
    Field<Instant> dateField = timestamp(timestamp, Instant.class);
    return field.lessThan(dateField);
  }

  /**
   * Up to and including the day's last whole second, D+86399.
   */
  public static Condition lessOrEqual(TableField<?, Instant> field, LocalDate date) {
    Field<Instant> endTimeField = timestamp(LocalDateTime.of(date, LocalTime.MAX).toEpochSecond(ZoneOffset.UTC), Instant.class);
    return field.lessOrEqual(endTimeField);
  }

  public static Condition lessOrEqual(TableField<?, Instant> field, Long timestamp) {
    Field<Instant> dateField = timestamp(timestamp, Instant.class);
    return field.lessOrEqual(dateField);
  }

  /**
   * Generic form for a column of any Temporal type T; clazz types the bound field so that it can
   * be compared with a TableField<?, T> without a cast.
   */
  public static <T extends Temporal> Condition greaterOrEqual(TableField<?, T> field, Class<T> clazz, Long timestamp) {
    Field<T> dateField = timestamp(timestamp, clazz);
    return field.greaterOrEqual(dateField);
  }

  public static <T extends Temporal> Condition lessOrEqual(TableField<?, T> field, Class<T> clazz, Long timestamp) {
    Field<T> dateField = timestamp(timestamp, clazz);
    return field.lessOrEqual(dateField);
  }

  public static <T extends Temporal> Condition greaterThan(TableField<?, T> field, Class<T> clazz, Long timestamp) {
    Field<T> dateField = timestamp(timestamp, clazz);
    return field.greaterThan(dateField);
  }

  public static <T extends Temporal> Condition lessThan(TableField<?, T> field, Class<T> clazz, Long timestamp) {
    Field<T> dateField = timestamp(timestamp, clazz);
    return field.lessThan(dateField);
  }

  /**
   * A null value returns jOOQ's noCondition, which drops out when combined with other conditions,
   * so callers can chain every optional filter with and() without branching. Zero is a real value
   * and still yields field = 0.
   */
  public static Condition eqIfNotNull(TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.eq(value);
  }

  public static Condition notEqualIfNotNull(TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.notEqual(value);
  }

  public static Condition greaterThanIfNotNull(TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.greaterThan(value);
  }

  public static Condition greaterOrEqualIfNotNull(TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.greaterOrEqual(value);
  }

  public static Condition lessThanIfNotNull(TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.lessThan(value);
  }

  public static Condition lessOrEqualIfNotNull(TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.lessOrEqual(value);
  }

  /**
   * Integer counterparts of the Long set above, with the same null rule.
   */
  public static Condition eqIfNotNull(TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.eq(value);
  }

  public static Condition notEqualIfNotNull(TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.notEqual(value);
  }

  public static Condition greaterThanIfNotNull(TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.greaterThan(value);
  }

  public static Condition greaterOrEqualIfNotNull(TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.greaterOrEqual(value);
  }

  public static Condition lessThanIfNotnull(TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.lessThan(value);
  }

  public static Condition lessOrEqualIfNotNull(TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.lessOrEqual(value);
  }

  /**
   * Instant values are compared directly as bound values, unlike the LocalDate overloads, which
   * widen to a whole day.
   */
  public static Condition eqIfNotNull(TableField<?, Instant> field, Instant dateTime) {
    if (isNullOrBlank(dateTime)) {
      return noCondition();
    }
    return field.eq(dateTime);
  }

  public static Condition notEqualIfNotNull(TableField<?, Instant> field, Instant dateTime) {
    if (isNullOrBlank(dateTime)) {
      return noCondition();
    }
    return field.notEqual(dateTime);
  }

  public static Condition greaterThanIfNotNull(TableField<?, Instant> field, Instant dateTime) {
    if (isNullOrBlank(dateTime)) {
      return noCondition();
    }
    return field.greaterThan(dateTime);
  }

  public static Condition greaterOrEqualIfNotNull(TableField<?, Instant> field, Instant dateTime) {
    if (isNullOrBlank(dateTime)) {
      return noCondition();
    }
    return field.greaterOrEqual(dateTime);
  }

  public static Condition lessThanIfNotNull(TableField<?, Instant> field, Instant dateTime) {
    if (isNullOrBlank(dateTime)) {
      return noCondition();
    }
    return field.lessThan(dateTime);
  }


  public static Condition lessOrEqualIfNotNull(TableField<?, Instant> field, Instant dateTime) {
    if (isNullOrBlank(dateTime)) {
      return noCondition();
    }
    return field.lessOrEqual(dateTime);
  }

  /**
   * The null check has to come first, because eq(field, date) passes the date to LocalDateTime.of,
   * which throws on null.
   */
  public static Condition eqIfNotNull(TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return noCondition();
    }
    return eq(field, date);
  }

  public static Condition notEqualIfNotNull(TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return noCondition();
    }
    return notEqual(field, date);
  }

  public static Condition greaterThanIfNotNull(TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return noCondition();
    }
    return greaterThan(field, date);
  }

  public static Condition greaterOrEqualIfNotNull(TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return noCondition();
    }
    return greaterOrEqual(field, date);
  }

  public static Condition lessThanIfNotNull(TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return noCondition();
    }
    return lessThan(field, date);
  }

  public static Condition lessOrEqualIfNotNull(TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return noCondition();
    }
    return lessOrEqual(field, date);
  }

  /**
   * The value is used as the LIKE pattern unchanged, so any % or _ wildcards must come from the
   * caller. An empty string is skipped, but a whitespace-only one such as " " is not, because
   * isNullOrBlank tests only for empty.
   */
  public static Condition likeIfNotBlank(TableField<?, String> field, String value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.like(value);
  }

  public static Condition eqIfNotBlank(TableField<?, String> field, String value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.eq(value);
  }

  public static Condition notEqualIfNotBlank(TableField<?, String> field, String value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.notEqual(value);
  }

  /**
   * Only null skips; false is a real value and produces field = false.
   */
  public static Condition eqIfNotNull(TableField<?, Boolean> field, Boolean value) {
    if (isNullOrBlank(value)) {
      return noCondition();
    }
    return field.eq(value);
  }

  /**
   * Uses a blank check instead of isNullOrBlank, so whitespace-only input is skipped too.
   * Otherwise the trimmed value is matched anywhere in the column through jOOQ's contains, so " ab
   * " matches "xaby".
   */
  public static Condition containsIfNotBlank(TableField<?, String> field, String value) {
    if (isBlank(value)) {
      return noCondition();
    }
    return field.contains(value.trim());
  }

  /**
   * The SelectQuery overloads change the given query in place: addConditions ANDs the new
   * condition onto those already present. A null value leaves the query as it was, which is why
   * these return void.
   */
  public static void eqIfNotNull(SelectQuery<?> query, TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.eq(value));
  }

  public static void notEqualIfNotNull(SelectQuery<?> query, TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.notEqual(value));
  }

  public static void lessThanIfNotNull(SelectQuery<?> query, TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.lessThan(value));
  }

  public static void lessOrEqualIfNotNull(SelectQuery<?> query, TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.lessOrEqual(value));
  }

  public static void greaterThanIfNotNull(SelectQuery<?> query, TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.greaterThan(value));
  }

  public static void greaterOrEqualIfNotNull(SelectQuery<?> query, TableField<?, Long> field, Long value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.greaterOrEqual(value));
  }

  /**
   * Integer versions of the in-place overloads, with the same AND and null rules.
   */
  public static void eqIfNotNull(SelectQuery<?> query, TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.eq(value));
  }

  public static void notEqualIfNotNull(SelectQuery<?> query, TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.notEqual(value));
  }

  public static void lessThanIfNotNull(SelectQuery<?> query, TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.lessThan(value));
  }

  public static void lessOrEqualIfNotNull(SelectQuery<?> query, TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.lessOrEqual(value));
  }

  public static void greaterThanIfNotNull(SelectQuery<?> query, TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.greaterThan(value));
  }

  public static void greaterOrEqualIfNotNull(SelectQuery<?> query, TableField<?, Integer> field, Integer value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.greaterOrEqual(value));
  }

  /**
   * LocalDateTime columns are compared directly, with no day widening as in the
   * Instant-with-LocalDate overloads below.
   */
  public static void eqIfNotNull(SelectQuery<?> query, TableField<?, LocalDateTime> field, LocalDateTime value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.eq(value));
  }

  public static void notEqualIfNotNull(SelectQuery<?> query, TableField<?, LocalDateTime> field, LocalDateTime value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.notEqual(value));
  }

  public static void lessThanIfNotNull(SelectQuery<?> query, TableField<?, LocalDateTime> field, LocalDateTime value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.lessThan(value));
  }

  public static void lessOrEqualIfNotNull(SelectQuery<?> query, TableField<?, LocalDateTime> field, LocalDateTime value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.lessOrEqual(value));
  }

  public static void greaterThanIfNotNull(SelectQuery<?> query, TableField<?, LocalDateTime> field, LocalDateTime value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.greaterThan(value));
  }

  public static void greaterOrEqualIfNotNull(SelectQuery<?> query, TableField<?, LocalDateTime> field, LocalDateTime value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.greaterOrEqual(value));
  }

  /**
   * Delegates to the date-widening builders above, so the same UTC day bounds, D and D+86399,
   * apply.
   */
  public static void eqIfNotNull(SelectQuery<?> query, TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return;
    }
    query.addConditions(eq(field, date));
  }

  public static void notEqualIfNotNull(SelectQuery<?> query, TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return;
    }
    query.addConditions(notEqual(field, date));
  }

  public static void lessThanIfNotNull(SelectQuery<?> query, TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return;
    }
    query.addConditions(lessThan(field, date));
  }

  public static void lessOrEqualIfNotNull(SelectQuery<?> query, TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return;
    }
    query.addConditions(lessOrEqual(field, date));
  }

  public static void greaterThanIfNotNull(SelectQuery<?> query, TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return;
    }
    query.addConditions(greaterThan(field, date));
  }

  public static void greaterOrEqualIfNotNull(SelectQuery<?> query, TableField<?, Instant> field, LocalDate date) {
    if (isNullOrBlank(date)) {
      return;
    }
    query.addConditions(greaterOrEqual(field, date));
  }

  /**
   * Same pattern rule and whitespace rule as the likeIfNotBlank that returns a Condition.
   */
  public static void likeIfNotBlank(SelectQuery<?> query, TableField<?, String> field, String value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.like(value));
  }

  public static void eqIfNotBlank(SelectQuery<?> query, TableField<?, String> field, String value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.eq(value));
  }

  public static void eqIfNotNull(SelectQuery<?> query, TableField<?, Boolean> field, Boolean value) {
    if (isNullOrBlank(value)) {
      return;
    }
    query.addConditions(field.eq(value));
  }

  /**
   * Wraps the Long in the plain SQL template "{0}", whose only content is a bind parameter typed
   * as clazz. The number reaches the database unchanged and is never turned into a date or time on
   * the Java side.
   */
  public static <T extends Temporal> Field<T> timestamp(Long timestamp, Class<T> clazz) {
    return field("{0}", clazz, timestamp);
  }

  /**
   * A String counts as missing when null or empty, using Spring's isEmpty; any other object counts
   * as missing only when null. So 0, false and " " all count as present.
   */
  private static boolean isNullOrBlank(Object o) {
    if (o instanceof String) {
      return isEmpty(o);
    } else {
      return o == null;
    }
  }

}
