/*
 * Exposes the DSLContext transaction calls as a Spring repository bean, so code outside the DAO
 * classes can run work inside a jOOQ transaction. Each method forwards unchanged to the matching
 * DSLContext call. The Context variants take callbacks with no Configuration argument, and jOOQ
 * throws ConfigurationException for them unless a thread-local transaction provider is configured.
 */
package com.galnolor.dev.base.infrastructure.repository.db;

import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;

import org.jooq.ContextTransactionalCallable;
import org.jooq.ContextTransactionalRunnable;
import org.jooq.TransactionalCallable;
import org.jooq.TransactionalRunnable;
import org.jooq.exception.ConfigurationException;
import org.springframework.stereotype.Repository;

@Repository
public class TransactionHelper extends BaseDAO {

    /**
     * Commits when the callable returns and rolls back when it throws; statements join the
     * transaction only if they use the Configuration passed to the callable.
     */
    public <T> T transactionResult(TransactionalCallable<T> transactional) {
        return this.mDSLContext.transactionResult(transactional);
    }

    public <T> T transactionResult(ContextTransactionalCallable<T> transactional) throws ConfigurationException {
        return this.mDSLContext.transactionResult(transactional);
    }

    public void transaction(TransactionalRunnable transactional) {
        this.mDSLContext.transaction(transactional);
    }

    public void transaction(ContextTransactionalRunnable transactional) throws ConfigurationException {
        this.mDSLContext.transaction(transactional);
    }

    /**
     * Runs on jOOQ's configured default executor; the stage completes with the result, or
     * completes exceptionally after a rollback.
     */
    public <T> CompletionStage<T> transactionResultAsync(TransactionalCallable<T> transactional) throws ConfigurationException {
        return this.mDSLContext.transactionResultAsync(transactional);
    }

    public CompletionStage<Void> transactionAsync(TransactionalRunnable transactional) throws ConfigurationException {
        return this.mDSLContext.transactionAsync(transactional);
    }

    /**
     * Same as above, but the transaction runs on the supplied executor.
     */
    public <T> CompletionStage<T> transactionResultAsync(Executor executor, TransactionalCallable<T> transactional) throws ConfigurationException {
        return this.mDSLContext.transactionResultAsync(executor, transactional);
    }

    public CompletionStage<Void> transactionAsync(Executor executor, TransactionalRunnable transactional) throws ConfigurationException {
        return this.mDSLContext.transactionAsync(executor, transactional);
    }

}
