/*
 * Exercises data access on a real database through the DSLContext, TransactionHelper and Validator
 * beans. It covers timestamps filled on insert and update, transactions with nested savepoints,
 * Spring paging and sorting turned into SQL, the null-skipping conditions of DSLUtils, the column
 * converters, and the @PrimaryKeyExists check. The tables are created with plain SQL before each
 * test, and t_item is truncated so each test starts with no rows and ids start again. Item is a
 * hand-written jOOQ table whose fields pair SQL types with the converters under test.
 */
package com.galnolor.dev.base.infrastructure.repository.db;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.jooq.impl.DSL.field;
import static org.jooq.impl.DSL.name;

import com.galnolor.dev.base.infrastructure.jooq.ByteToBooleanConverter;
import com.galnolor.dev.base.infrastructure.jooq.ByteToIntegerConverter;
import com.galnolor.dev.base.infrastructure.jooq.JsonListStringBinding;
import com.galnolor.dev.base.infrastructure.jooq.LongToInstantDefaultNullConverter;
import com.galnolor.dev.base.infrastructure.jooq.LongToLocalDateDefaultNullConverter;
import com.galnolor.dev.base.infrastructure.jooq.LongToLocalDateTimeDefaultNullConverter;
import com.galnolor.dev.base.infrastructure.jooq.LongToLocalTimeDefaultNullConverter;
import com.galnolor.dev.base.infrastructure.jooq.TablePools;
import com.galnolor.dev.base.infrastructure.util.DSLUtils;
import com.galnolor.dev.base.infrastructure.validation.PrimaryKeyExists;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.Identity;
import org.jooq.Record;
import org.jooq.SelectQuery;
import org.jooq.TableField;
import org.jooq.impl.DSL;
import org.jooq.impl.Internal;
import org.jooq.impl.SQLDataType;
import org.jooq.impl.TableImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * Data access through the DSLContext that JOOQConfig builds, on MariaDB.
 */
@SpringBootTest
class DataAccessTest {

    public static class Item extends TableImpl<Record> {
        public final TableField<Record, Long> ID = createField(name("id"), SQLDataType.BIGINT.identity(true), this);
        public final TableField<Record, String> NAME = createField(name("name"), SQLDataType.VARCHAR(64), this);
        /**
         * jOOQ reads TINYINT as Byte, so the converter exposes the column as Integer, and for
         * ACTIVE as Boolean.
         */
        public final TableField<Record, Integer> LEVEL = createField(name("level"), SQLDataType.TINYINT, this, "", new ByteToIntegerConverter());
        public final TableField<Record, Boolean> ACTIVE = createField(name("active"), SQLDataType.TINYINT, this, "", new ByteToBooleanConverter());
        /**
         * Dates and times are stored as BIGINT epoch numbers; the raw checks expect 86400 for
         * 1970-01-02, 60 for 00:01 and 3630 for 01:00:30.
         */
        public final TableField<Record, LocalDate> BIRTHDAY = createField(name("birthday"), SQLDataType.BIGINT, this, "", new LongToLocalDateDefaultNullConverter());
        public final TableField<Record, LocalDateTime> LOGIN_AT = createField(name("login_at"), SQLDataType.BIGINT, this, "", new LongToLocalDateTimeDefaultNullConverter());
        public final TableField<Record, LocalTime> OPENS_AT = createField(name("opens_at"), SQLDataType.BIGINT, this, "", new LongToLocalTimeDefaultNullConverter());
        /**
         * The table stores this column as TEXT holding a JSON array, and the binding reads it back
         * as a List of strings.
         */
        public final TableField<Record, List<String>> TAGS = createField(name("tags"), SQLDataType.OTHER, this, "", new JsonListStringBinding());
        public final TableField<Record, Instant> CREATED_AT = createField(name("created_at"), SQLDataType.BIGINT, this, "", new LongToInstantDefaultNullConverter());
        public final TableField<Record, Instant> UPDATED_AT = createField(name("updated_at"), SQLDataType.BIGINT, this, "", new LongToInstantDefaultNullConverter());

        public Item() {
            super(name("t_item"));
        }

        @Override
        public Identity<Record, Long> getIdentity() {
            return Internal.createIdentity(this, ID);
        }
    }

    public static class Ref {
        @PrimaryKeyExists(table = Item.class)
        public Long id;

        @PrimaryKeyExists(table = Item.class, nullable = true)
        public Long optional;

        Ref(Long id, Long optional) {
            this.id = id;
            this.optional = optional;
        }
    }

    private static final Item ITEM = new Item();

    @Autowired
    private DSLContext mDSLContext;

    @Autowired
    private TransactionHelper mTransactionHelper;

    @Autowired
    private Validator mValidator;

    @BeforeEach
    void createTables() {
        // IF NOT EXISTS lets this setup run before every test and on a database that already has
        // the tables.
        mDSLContext.execute("CREATE TABLE IF NOT EXISTS t_item (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(64),"
                + " level TINYINT, active TINYINT, birthday BIGINT, login_at BIGINT, opens_at BIGINT, tags TEXT,"
                + " created_at BIGINT, updated_at BIGINT)");
        // t_plain has neither timestamp column, so the insert into it checks that the timestamp
        // filling does not break such tables.
        mDSLContext.execute("CREATE TABLE IF NOT EXISTS t_plain (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(64))");
        mDSLContext.truncate(ITEM).execute();
    }

    @Test
    void insertAddsTimestampsThatTheCallerDoesNotSet() {
        // before and after bracket the inserts in whole seconds, so the filled times, also in
        // seconds, must fall between them.
        long before = Instant.now().getEpochSecond();
        mDSLContext.insertInto(ITEM).set(ITEM.NAME, "a").execute();
        // A created_at set by the caller is kept, 5 stays 5, while the omitted updated_at is still
        // filled.
        mDSLContext.insertInto(ITEM, ITEM.NAME, ITEM.CREATED_AT).values("b", Instant.ofEpochSecond(5)).execute();
        mDSLContext.insertInto(DSL.table(name("t_plain")), field(name("name"))).values("c").execute();
        long after = Instant.now().getEpochSecond();

        Record a = mDSLContext.selectFrom(ITEM).where(ITEM.NAME.eq("a")).fetchOne();
        assertThat(a.get(ITEM.CREATED_AT).getEpochSecond()).isBetween(before, after);
        assertThat(a.get(ITEM.UPDATED_AT).getEpochSecond()).isBetween(before, after);
        Record b = mDSLContext.selectFrom(ITEM).where(ITEM.NAME.eq("b")).fetchOne();
        assertThat(b.get(ITEM.CREATED_AT)).isEqualTo(Instant.ofEpochSecond(5));
        assertThat(b.get(ITEM.UPDATED_AT).getEpochSecond()).isGreaterThanOrEqualTo(before);
    }

    @Test
    void updateAddsUpdatedAtThatTheCallerDoesNotSet() {
        mDSLContext.insertInto(ITEM, ITEM.NAME, ITEM.UPDATED_AT).values("a", Instant.ofEpochSecond(5)).execute();
        long before = Instant.now().getEpochSecond();
        // An update that leaves updated_at out sets it to now, so it is at least before; an update
        // that sets it keeps the given 7.
        mDSLContext.update(ITEM).set(ITEM.LEVEL, 1).execute();
        assertThat(mDSLContext.fetchValue(ITEM.UPDATED_AT).getEpochSecond()).isGreaterThanOrEqualTo(before);

        mDSLContext.update(ITEM).set(ITEM.UPDATED_AT, Instant.ofEpochSecond(7)).execute();
        assertThat(mDSLContext.fetchValue(ITEM.UPDATED_AT)).isEqualTo(Instant.ofEpochSecond(7));
    }

    @Test
    void transactionsCommitRollBackAndNestAtASavepoint() {
        // The helper commits when the lambda returns, and when it throws it rolls back and
        // rethrows the same exception, so its message can be checked.
        mTransactionHelper.transaction(c -> insert("committed"));
        assertThatThrownBy(() -> mTransactionHelper.transaction(c -> {
            insert("rolled back");
            throw new IllegalStateException("fail");
        })).hasMessage("fail");
        // The inner transaction fails inside the outer one and rolls back only to a savepoint, so
        // inner is gone but outer still commits.
        mTransactionHelper.transaction(c -> {
            insert("outer");
            assertThatThrownBy(() -> mTransactionHelper.transaction(inner -> {
                insert("inner");
                throw new IllegalStateException("inner fail");
            })).hasMessage("inner fail");
        });
        assertThat(mDSLContext.select(ITEM.NAME).from(ITEM).orderBy(ITEM.ID).fetch(ITEM.NAME))
                .containsExactly("committed", "outer");
    }

    @Test
    void pageableBecomesLimitOffsetAndOrder() {
        for (String name : Arrays.asList("p1", "p2", "p3", "p4", "p5")) {
            // p5 gets a null level so the null-ordering options have a row to place.
            mDSLContext.insertInto(ITEM, ITEM.NAME, ITEM.LEVEL).values(name, name.equals("p5") ? null : 1).execute();
        }
        // Page 1 of size 2 is the second pair: descending names are p5 p4 p3 p2 p1, and offset 2
        // with limit 2 gives p3, p2.
        assertThat(names(q -> mTransactionHelper.applyPagination(q, PageRequest.of(1, 2, Sort.by(Sort.Order.desc("name"))))))
                .containsExactly("p3", "p2");
        // Nulls first puts p5 ahead of the level-1 rows, which tie and fall back to ascending id,
        // so p1 comes next.
        assertThat(names(q -> mTransactionHelper.applySort(q, Sort.by(Sort.Order.desc("level").nullsFirst(), Sort.Order.asc("id")))))
                .startsWith("p5", "p1");
        // A property may carry the table name as a prefix.
        assertThat(names(q -> mTransactionHelper.applySort(q, Sort.by(Sort.Order.asc("t_item.level").nullsLast()))))
                .endsWith("p5");
        // A property with a space, a semicolon or an empty dotted part is refused with
        // IllegalArgumentException.
        for (String property : Arrays.asList("name desc", "name; DROP TABLE t_item", "a..b")) {
            assertThatThrownBy(() -> names(q -> mTransactionHelper.applySort(q, Sort.by(property))))
                    .isInstanceOf(IllegalArgumentException.class);
        }
    }

    @Test
    void conditionsDropOutForAbsentInputAndFilterOtherwise() {
        // The rows straddle 2024-03-05 in UTC: the last second before it, its first and last
        // seconds, and the first second after it, with levels 1 to 4.
        insertCreated("d1", "2024-03-04T23:59:59Z", 1);
        insertCreated("d2", "2024-03-05T00:00:00Z", 2);
        insertCreated("d3", "2024-03-05T23:59:59Z", 3);
        insertCreated("x4", "2024-03-06T00:00:00Z", 4);
        LocalDate day = LocalDate.of(2024, 3, 5);

        // A null input keeps all 4 rows; the cast chooses the LocalDate overload.
        assertThat(count(DSLUtils.eqIfNotNull(ITEM.CREATED_AT, (LocalDate) null))).isEqualTo(4);
        // A LocalDate against an Instant column covers the whole UTC day. eq keeps d2 and d3,
        // not-equal keeps the other 2, greater keeps x4, less keeps d1, and each inclusive form
        // keeps 3.
        assertThat(count(DSLUtils.eqIfNotNull(ITEM.CREATED_AT, day))).isEqualTo(2);
        assertThat(count(DSLUtils.notEqualIfNotNull(ITEM.CREATED_AT, day))).isEqualTo(2);
        assertThat(count(DSLUtils.greaterThanIfNotNull(ITEM.CREATED_AT, day))).isEqualTo(1);
        assertThat(count(DSLUtils.lessThanIfNotNull(ITEM.CREATED_AT, day))).isEqualTo(1);
        assertThat(count(DSLUtils.greaterOrEqualIfNotNull(ITEM.CREATED_AT, day))).isEqualTo(3);
        assertThat(count(DSLUtils.lessOrEqualIfNotNull(ITEM.CREATED_AT, day))).isEqualTo(3);
        assertThat(count(DSLUtils.eqIfNotNull(ITEM.LEVEL, (Integer) null))).isEqualTo(4);
        assertThat(count(DSLUtils.greaterOrEqualIfNotNull(ITEM.LEVEL, 3))).isEqualTo(2);
        // An empty or all-space string drops the condition. contains trims its input, so " d "
        // matches the three names that hold a d.
        assertThat(count(DSLUtils.eqIfNotBlank(ITEM.NAME, ""))).isEqualTo(4);
        assertThat(count(DSLUtils.eqIfNotBlank(ITEM.NAME, "d2"))).isEqualTo(1);
        assertThat(count(DSLUtils.containsIfNotBlank(ITEM.NAME, "   "))).isEqualTo(4);
        assertThat(count(DSLUtils.containsIfNotBlank(ITEM.NAME, " d "))).isEqualTo(3);
    }

    @Test
    void columnTypesConvertOnRealColumns() {
        mDSLContext.insertInto(ITEM, ITEM.NAME, ITEM.LEVEL, ITEM.ACTIVE, ITEM.BIRTHDAY, ITEM.LOGIN_AT, ITEM.OPENS_AT, ITEM.TAGS)
                .values("full", 7, true, LocalDate.of(1970, 1, 2), LocalDateTime.of(1970, 1, 1, 0, 1), LocalTime.of(1, 0, 30),
                        Arrays.asList("a", "b"))
                .execute();
        mDSLContext.insertInto(ITEM, ITEM.NAME, ITEM.ACTIVE).values("empty", false).execute();
        // Raw SQL writes text that is not JSON, so that no binding sees it on the way in.
        mDSLContext.execute("INSERT INTO t_item (name, tags) VALUES ('bad', 'not json')");

        // Plain named fields skip the converters, so these are the stored values: 7, 1 for true,
        // 86400, 60, 3630 and the JSON array text.
        Record raw = mDSLContext.select(field(name("level")), field(name("active")), field(name("birthday")),
                field(name("login_at")), field(name("opens_at")), field(name("tags")))
                .from(ITEM).where(ITEM.NAME.eq("full")).fetchOne();
        assertThat(raw.intoList()).extracting(String::valueOf).containsExactly("7", "1", "86400", "60", "3630", "[\"a\",\"b\"]");
        Record full = mDSLContext.selectFrom(ITEM).where(ITEM.NAME.eq("full")).fetchOne();
        assertThat(full.get(ITEM.LEVEL)).isEqualTo(7);
        assertThat(full.get(ITEM.ACTIVE)).isTrue();
        assertThat(full.get(ITEM.BIRTHDAY)).isEqualTo(LocalDate.of(1970, 1, 2));
        assertThat(full.get(ITEM.LOGIN_AT)).isEqualTo(LocalDateTime.of(1970, 1, 1, 0, 1));
        assertThat(full.get(ITEM.OPENS_AT)).isEqualTo(LocalTime.of(1, 0, 30));
        assertThat(full.get(ITEM.TAGS)).containsExactly("a", "b");
        Record empty = mDSLContext.selectFrom(ITEM).where(ITEM.NAME.eq("empty")).fetchOne();
        assertThat(empty.get(ITEM.ACTIVE)).isFalse();
        assertThat(empty.get(ITEM.BIRTHDAY)).isNull();
        // A null tags column and text that is not JSON both read back as an empty list.
        assertThat(empty.get(ITEM.TAGS)).isEmpty();
        assertThat(mDSLContext.fetchValue(DSL.select(ITEM.TAGS).from(ITEM).where(ITEM.NAME.eq("bad")))).isEmpty();
        // TablePools makes an Item from the class and returns that same instance on later calls.
        assertThat(TablePools.getTable(Item.class)).isInstanceOf(Item.class).isSameAs(TablePools.getTable(Item.class));
    }

    @Test
    void primaryKeyExistsChecksTheIdentity() {
        // returning gives the generated id; on the freshly truncated table, id + 1 is a row that
        // does not exist.
        long id = mDSLContext.insertInto(ITEM, ITEM.NAME).values("a").returning(ITEM.ID).fetchOne().get(ITEM.ID);
        assertThat(mValidator.validate(new Ref(id, null))).isEmpty();
        // 0 passes for the nullable field, as it is below 1.
        assertThat(mValidator.validate(new Ref(id, 0L))).isEmpty();
        // Only the required field fails here, because optional holds the real id, so there is
        // exactly one violation.
        assertThat(mValidator.validate(new Ref(id + 1, id))).extracting(ConstraintViolation::getMessage)
                .containsExactly("数据不存在");
        // null fails the required field and id + 1 fails the optional one, since nullable excuses
        // only null and values below 1.
        assertThat(mValidator.validate(new Ref(null, id + 1))).hasSize(2);
    }

    private void insert(String name) {
        mDSLContext.insertInto(ITEM, ITEM.NAME).values(name).execute();
    }

    private void insertCreated(String name, String createdAt, int level) {
        mDSLContext.insertInto(ITEM, ITEM.NAME, ITEM.CREATED_AT, ITEM.LEVEL).values(name, Instant.parse(createdAt), level).execute();
    }

    private int count(Condition condition) {
        return mDSLContext.fetchCount(ITEM, condition);
    }

    /**
     * Builds a select on t_item, lets the lambda add ordering or paging, and returns the names in
     * result order.
     */
    private List<String> names(java.util.function.Consumer<SelectQuery<Record>> apply) {
        SelectQuery<Record> query = mDSLContext.selectQuery(ITEM);
        apply.accept(query);
        return query.fetch(ITEM.NAME);
    }
}
