/*
 * Sub-interface of IStrategy that declares no methods of its own.
 */
package com.galnolor.dev.base.domain.repository;

public interface ICacheStrategy extends IStrategy {
}
