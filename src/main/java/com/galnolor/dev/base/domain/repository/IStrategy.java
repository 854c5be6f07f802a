/*
 * Empty base interface extended by IDbStrategy and ICacheStrategy.
 */
package com.galnolor.dev.base.domain.repository;

public interface IStrategy {
}
