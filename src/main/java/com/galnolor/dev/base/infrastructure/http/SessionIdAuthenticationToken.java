/*
 * Authentication token that carries a session id as both principal and credentials for Spring
 * Security.
 */
package com.galnolor.dev.base.infrastructure.http;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class SessionIdAuthenticationToken extends UsernamePasswordAuthenticationToken {

	/**
	 * Uses the two-argument superclass form, which leaves the token marked unauthenticated.
	 */
	public SessionIdAuthenticationToken(String sessionId) {
		super(sessionId, sessionId);
	}

	private SessionIdAuthenticationToken(Object principal, Object credentials) {
		super(principal, credentials);
	}

	private SessionIdAuthenticationToken(Object principal, Object credentials,
		Collection<? extends GrantedAuthority> authorities) {
		super(principal, credentials, authorities);
	}
}
