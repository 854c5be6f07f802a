/*
 * Empty sub-interface of IStrategy; it serves only as a type tag.
 */
package com.galnolor.dev.base.domain.repository;

public interface IDbStrategy extends IStrategy {
}
