/*
 * Two-level map of SDK settings, first by group, then by name to value, filled through addParam.
 */
package ru.lorvimex.tds.sdk.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Параметры конфигурации SDK, сгруппированные по группам
 */
public class ConfigParameters implements spec.ConfigParameters {
    public final Map<String, Map<String, String>> params = new HashMap<>();

    @Override
    public void addParam(final String group, final String paramName, final String paramValue) {
        // The group's inner map is created on first use; adding the same name again replaces its
        // value.
        Map<String, String> groupParams = params.get(group);
        if (groupParams == null) {
            groupParams = new HashMap<>();
            params.put(group, groupParams);
        }
        groupParams.put(paramName, paramValue);
    }
}
