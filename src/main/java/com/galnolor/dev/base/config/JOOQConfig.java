/*
 * Builds the jOOQ DSLContext used for MySQL queries and ties it into Spring's JDBC transaction
 * handling. Connections come through a transaction-aware proxy over the Hikari pool, and jOOQ's
 * own transaction calls are routed to a DataSourceTransactionManager on that same pool, so jOOQ
 * work and Spring-managed transactions share one connection per transaction. The two injected
 * visit listeners and a stopwatch execute listener are attached to every query the context runs.
 */
package com.galnolor.dev.base.config;

import com.galnolor.dev.base.infrastructure.jooq.VisitInsertListener;
import com.galnolor.dev.base.infrastructure.jooq.VisitUpdateListener;
import com.zaxxer.hikari.HikariDataSource;

import org.jooq.DSLContext;
import org.jooq.ExecuteListener;
import org.jooq.SQLDialect;
import org.jooq.Transaction;
import org.jooq.TransactionContext;
import org.jooq.TransactionProvider;
import org.jooq.VisitListener;
import org.jooq.conf.RenderKeywordStyle;
import org.jooq.conf.Settings;
import org.jooq.exception.DataAccessException;
import org.jooq.impl.DSL;
import org.jooq.impl.DataSourceConnectionProvider;
import org.jooq.impl.DefaultConfiguration;
import org.jooq.tools.StopWatchListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Configuration
public class JOOQConfig {

    private static final Logger log = LoggerFactory.getLogger(JOOQConfig.class);
    @Autowired
    private HikariDataSource dataSource;

    @Autowired
    private VisitInsertListener mVisitInsertListener;

    @Autowired
    private VisitUpdateListener mVisitUpdateListener;

    @Bean
    public DSLContext initDSLContext() {
        // SQL is rendered without catalog or schema prefixes, with upper-case keywords and line
        // formatting, and jOOQ ignores JPA annotations when mapping records to classes.
        Settings settings = new Settings()
                .withRenderCatalog(false)
                .withRenderSchema(false)
                .withRenderKeywordStyle(RenderKeywordStyle.UPPER)
                .withMapJPAAnnotations(false)
                .withRenderFormatted(true);

        org.jooq.Configuration conf = new DefaultConfiguration();

        // The proxy hands out the connection bound to the current Spring transaction, if any, so
        // jOOQ statements run inside it instead of on a separate pooled connection.
        TransactionAwareDataSourceProxy proxy = new TransactionAwareDataSourceProxy(dataSource);
        // Built on the same data source as the proxy; both must refer to the same pool for the
        // transaction's bound connection to be found.
        DataSourceTransactionManager txMgr = new DataSourceTransactionManager(dataSource);

        conf.set(new DataSourceConnectionProvider(proxy))
                .set(new ExecuteListener[]{new StopWatchListener()})
                .set(new SpringTransactionalProvider(txMgr))
                .set(new VisitListener[]{mVisitInsertListener, mVisitUpdateListener})
                .set(settings)
                .set(SQLDialect.MYSQL);

        // Every query built from this context shares the configuration above.
        return DSL.using(conf);
    }

    /**
     * Lets jOOQ's transaction API delegate begin, commit and rollback to Spring's transaction
     * manager.
     */
    private class SpringTransactionalProvider implements TransactionProvider {

        private DataSourceTransactionManager mDSTManager;

        private SpringTransactionalProvider(DataSourceTransactionManager dstManager) {
            this.mDSTManager = dstManager;
        }

        @Override
        public void begin(TransactionContext ctx) throws DataAccessException {
            // Nested propagation: with no active transaction a new one starts; inside an existing
            // one a savepoint is taken, so a rollback here undoes only work done since that
            // savepoint.
            TransactionStatus ts = mDSTManager.getTransaction(
                    new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_NESTED));
            // The status is stored on the context so commit or rollback can hand the same status
            // back to the manager.
            ctx.transaction(new SpringTransaction(ts));
        }

        @Override
        public void commit(TransactionContext ctx) throws DataAccessException {
            // The cast relies on begin in this provider having stored a SpringTransaction on the
            // context.
            mDSTManager.commit(((SpringTransaction) ctx.transaction()).ts);
        }

        @Override
        public void rollback(TransactionContext ctx) throws DataAccessException {
            mDSTManager.rollback(((SpringTransaction) ctx.transaction()).ts);
        }

        /**
         * Holds only the Spring status of one jOOQ transaction.
         */
        private class SpringTransaction implements Transaction {

            final TransactionStatus ts;

            SpringTransaction(TransactionStatus ts) {
                this.ts = ts;
            }
        }
    }
}
