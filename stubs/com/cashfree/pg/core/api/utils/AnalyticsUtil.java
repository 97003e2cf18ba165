// Stand-in for the payment gateway SDK's analytics: it keeps the events it was given.
package com.cashfree.pg.core.api.utils;

import com.cashfree.pg.core.hidden.analytics.UserEvents;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AnalyticsUtil {
    public static final List<Map.Entry<UserEvents, Map<String, String>>> events = new ArrayList<>();

    private AnalyticsUtil() {}

    public static synchronized void addEvent(UserEvents event, Map<String, String> params) {
        events.add(new AbstractMap.SimpleImmutableEntry<>(event, params));
    }
}
