/*
 * Bundles collected device data, unavailable-field entries and security warnings for JSON. They
 * are written under the short keys DD, DPNA and SW, in the order that @JsonPropertyOrder sets.
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;
import java.util.Map;

import ru.lorvimex.tds.sdk.deserializer.NameValueMapDeserializer;

@JsonPropertyOrder({
        "DV",
        "DD",
        "DPNA",
        "SW"
})
public class DeviceInformation {
    public static final String LOG_TAG = "h";

    // NON_EMPTY drops each of these three members from the output when it is null or empty. Only
    // DD reads through NameValueMapDeserializer; DPNA and SW use Jackson's default handling.
    @JsonProperty("DD")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonDeserialize(using = NameValueMapDeserializer.class)
    public final Map<String, String> data;

    @JsonProperty("DPNA")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public final Map<String, String> notAvailableData;

    @JsonProperty("SW")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public final List<String> securityWarnings;

    // Parameter and field names differ: fields goes to data and unavailableFields goes to
    // notAvailableData. The references are stored as passed.
    public DeviceInformation(final Map<String, String> fields, final Map<String, String> unavailableFields, final List<String> securityWarnings) {
        this.data = fields;
        this.notAvailableData = unavailableFields;
        this.securityWarnings = securityWarnings;
    }
}
