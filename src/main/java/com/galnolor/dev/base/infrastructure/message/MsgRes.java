/*
 * Lets an implementing type look up a localized message keyed by its own name() in the bundle
 * named on its class. The locale comes from a request attribute when one is bound and otherwise
 * falls back to Chinese.
 */
package com.galnolor.dev.base.infrastructure.message;

import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public interface MsgRes {
    String name();

    default String getMsg(Locale locale) {
        ResourceBundle resBundle = MessageHelper.getBundle(getClass(), locale);
        // getString throws MissingResourceException when the bundle has no entry for the key.
        return resBundle.getString(name());
    }

    default String getMsg() {
        // Chinese is used whenever the request locale is missing or is not a Locale.
        Locale locale = getLocale().orElse(Locale.CHINESE);
        return getMsg(locale);
    }

    default Optional<Locale> getLocale() {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes == null) {
            return Optional.empty();
        }
        // Only a Locale stored under this request-scope attribute is used; any other value type, a
        // String included, gives an empty result.
        Object object = requestAttributes.getAttribute("Accept-Language", RequestAttributes.SCOPE_REQUEST);
        if (!(object instanceof Locale)) {
            return Optional.empty();
        }
        return Optional.of((Locale) object);
    }
}
