/*
 * One message extension; data stays an untyped map, so any extension's payload parses without its
 * own class.
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * Расширение сообщения (Message Extension)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageExtension {
    public String name;
    public String id;
    public Boolean criticalityIndicator;
    public Map<String, Object> data;
}
