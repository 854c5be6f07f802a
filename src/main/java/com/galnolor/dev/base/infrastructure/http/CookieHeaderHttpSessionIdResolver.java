/*
 * Resolves the Spring Session id from a request header first and from a cookie otherwise, choosing
 * the cookie serializer by finding a configured path key inside the request URI, with a root
 * serializer as fallback. setSessionId returns the id both as a Bearer header and as a cookie,
 * writing the cookie once per id and serializer within a request; expireSession blanks the header
 * and writes an empty cookie value.
 */
package com.galnolor.dev.base.infrastructure.http;

import com.galnolor.dev.base.infrastructure.util.SessionUtils;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.util.Strings;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.HttpSessionIdResolver;
import org.springframework.util.CollectionUtils;

/**
 * 支持Header和Cookie两种方式传递session id
 */
public class CookieHeaderHttpSessionIdResolver implements HttpSessionIdResolver {

	/**
	 * Prefix of the request attribute that records the id already written as a cookie during the
	 * current request.
	 */
	private static final String WRITTEN_SESSION_ID_ATTR = CookieHeaderHttpSessionIdResolver.class.getName().concat(".WRITTEN_SESSION_ID_ATTR");

	private final String mHeaderName;

	private final Map<String, CookieSerializer> mCookieSerializerMap;

	private CookieSerializer mRootCookieSerializer = null;

	public CookieHeaderHttpSessionIdResolver(String headerName, Map<String, CookieSerializer> cookieSerializerMap) {
		mHeaderName = headerName;
		// The blank-keyed entry becomes the root serializer; the empty key is dropped from the
		// copy because indexOf("") is 0 for every URI and would match all requests.
		cookieSerializerMap.entrySet().stream().filter(it -> Strings.isBlank(it.getKey())).findFirst()
			.ifPresent(it -> mRootCookieSerializer = it.getValue());
		mCookieSerializerMap = new HashMap<>(cookieSerializerMap);
		if (mRootCookieSerializer != null) {
			mCookieSerializerMap.remove("");
		}
	}

	@Override
	public List<String> resolveSessionIds(HttpServletRequest request) {
		List<String> sessionIds = resolveSessionIdsByHeader(request);
		if (!CollectionUtils.isEmpty(sessionIds)) {
			return sessionIds;
		}

		// A key is used when it occurs anywhere in the URI, so "/api" matches "/api/…"; on several
		// matches HashMap order decides.
		CookieSerializer cookieSerializer = mCookieSerializerMap.entrySet().stream()
			.filter(it -> request.getRequestURI().indexOf(it.getKey()) >= 0)
			.findFirst().map(Map.Entry::getValue)
			.orElse(mRootCookieSerializer);
		if (cookieSerializer != null) {
			return cookieSerializer.readCookieValues(request);
		}

		return Collections.emptyList();
	}

	@Override
	public void setSessionId(HttpServletRequest request, HttpServletResponse response, String sessionId) {
		// The header is set on every call, even when the cookie guard below returns early.
		response.setHeader(mHeaderName, "Bearer " + SessionUtils.generateHeaderSessionId(sessionId));

		Map.Entry<String, CookieSerializer> entry = mCookieSerializerMap.entrySet().stream()
			.filter(it -> request.getRequestURI().indexOf(it.getKey()) >= 0)
			.findFirst()
			.orElseGet(() -> {
				if (mRootCookieSerializer != null) {
					return new AbstractMap.SimpleEntry<>("", mRootCookieSerializer);
				} else {
					return null;
				}
			});
		if (entry == null) {
			return;
		}

		// 这里屏蔽重复调用的方法
		String attributeName = WRITTEN_SESSION_ID_ATTR + "_" + entry.getKey().toUpperCase().replace("/", "_");
		// The upper-cased key with slashes turned to underscores is appended, so "/api" gives the
		// suffix "__API" and the root gives "_"; the same id twice in one request returns here
		// without a second cookie.
		if (sessionId.equals(request.getAttribute(attributeName))) {
			return;
		}
		request.setAttribute(attributeName, sessionId);

		entry.getValue().writeCookieValue(new CookieSerializer.CookieValue(request, response, sessionId));
	}

	@Override
	public void expireSession(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader(mHeaderName, "");
		CookieSerializer cookieSerializer = mCookieSerializerMap.entrySet().stream()
			.filter(it -> request.getRequestURI().indexOf(it.getKey()) >= 0)
			.findFirst().map(Map.Entry::getValue)
			.orElse(mRootCookieSerializer);
		if (cookieSerializer != null) {
			// An empty value is written through the serializer chosen as in resolveSessionIds.
			cookieSerializer.writeCookieValue(new CookieSerializer.CookieValue(request, response, ""));
		}
	}

	private List<String> resolveSessionIdsByHeader(HttpServletRequest request) {
		String headerValue = request.getHeader(mHeaderName);

		String sessionId = SessionUtils.extractSessionIdFromHeader(headerValue);

		// A blank extracted id yields an empty list, which makes resolveSessionIds fall back to
		// cookies.
		if (Strings.isBlank(sessionId)) {
			return Collections.emptyList();
		}

		return Collections.singletonList(sessionId);
	}
}
