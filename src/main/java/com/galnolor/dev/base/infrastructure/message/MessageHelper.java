/*
 * Resolves the ResourceBundle named by a class's BundleName annotation for a given locale, using
 * that class's own class loader.
 */
package com.galnolor.dev.base.infrastructure.message;

import java.util.Locale;
import java.util.ResourceBundle;

import org.springframework.util.StringUtils;

public class MessageHelper {
    public static ResourceBundle getBundle(Class<?> clazz, Locale locale) {
        // A missing or empty name fails fast with IllegalArgumentException rather than leading to
        // a lookup under a wrong base name.
        if (!clazz.isAnnotationPresent(BundleName.class)) {
            throw new IllegalArgumentException("Cannot find BundleName!");
        }
        BundleName bundleName = clazz.getAnnotation(BundleName.class);
        if (StringUtils.isEmpty(bundleName.value())) {
            throw new IllegalArgumentException("BundleName cannot be blank!");
        }
        // Stripping the extension turns "messages.properties" into the base name "messages" that
        // ResourceBundle expects.
        String baseName = bundleName.value().replace(".properties", "");

        return ResourceBundle.getBundle(baseName, locale, clazz.getClassLoader());
    }
}
