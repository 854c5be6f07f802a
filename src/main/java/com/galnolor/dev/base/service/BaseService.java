/*
 * Abstract base that gives subclasses a transaction helper and a JSON object mapper through
 * protected fields, which Spring fills by field injection.
 */
package com.galnolor.dev.base.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnolor.dev.base.infrastructure.repository.db.TransactionHelper;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 服务基类
 *
 */
public abstract class BaseService {

    @Autowired
    protected TransactionHelper mTransactionHelper;

    @Autowired
    protected ObjectMapper mObjectMapper;
}
