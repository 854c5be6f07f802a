/*
 * Reads and writes the Spring Session id through cookies only, with one cookie serializer per path
 * key matched against the request URI and a root serializer for requests that no key matches.
 * Reading, writing and expiry each pick the serializer the same way, so a request is served by one
 * cookie, and a cookie write is skipped when the same id was already written for that serializer
 * in the current request.
 */
package com.galnolor.dev.base.infrastructure.http;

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

/**
 * 直接从cookie中拿到session id 的实现,支持多个cookie
 */
public class MultipleCookieHttpSessionIdResolver implements HttpSessionIdResolver {

	private static final String WRITTEN_SESSION_ID_ATTR = MultipleCookieHttpSessionIdResolver.class
		.getName().concat(".WRITTEN_SESSION_ID_ATTR");

	private final Map<String, CookieSerializer> mCookieSerializerMap;

	private CookieSerializer mRootCookieSerializer = null;

	/**
	 * A blank key marks the root serializer; removing the empty key from the copy keeps it from
	 * matching every URI, since indexOf("") returns 0.
	 */
	public MultipleCookieHttpSessionIdResolver(Map<String, CookieSerializer> cookieSerializerMap) {
		cookieSerializerMap.entrySet().stream().filter(it -> Strings.isBlank(it.getKey())).findFirst()
			.ifPresent(it -> mRootCookieSerializer = it.getValue());
		mCookieSerializerMap = new HashMap<>(cookieSerializerMap);
		if (mRootCookieSerializer != null) {
			mCookieSerializerMap.remove("");
		}
	}

	@Override
	public List<String> resolveSessionIds(HttpServletRequest request) {
		// A key is used when it occurs anywhere in the URI; otherwise the root serializer is used,
		// and with neither, no ids are read.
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
		// Unlike the read path, the chosen key is kept here because it names the request attribute
		// that guards against a second write.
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
		// For example the key "/app/admin" gives the suffix "__APP_ADMIN", so each path key has
		// its own guard within one request.
		if (sessionId.equals(request.getAttribute(attributeName))) {
			return;
		}
		request.setAttribute(attributeName, sessionId);

		entry.getValue().writeCookieValue(new CookieSerializer.CookieValue(request, response, sessionId));
	}

	@Override
	public void expireSession(HttpServletRequest request, HttpServletResponse response) {
		// Expiry writes an empty value through the serializer the URI selects; with no match and
		// no root serializer, nothing is written.
		CookieSerializer cookieSerializer = mCookieSerializerMap.entrySet().stream()
			.filter(it -> request.getRequestURI().indexOf(it.getKey()) >= 0)
			.findFirst().map(Map.Entry::getValue)
			.orElse(mRootCookieSerializer);
		if (cookieSerializer != null) {
			cookieSerializer.writeCookieValue(new CookieSerializer.CookieValue(request, response, ""));
		}
	}
}
