/*
 * Erro message bound by Jackson: null or empty fields are left out when writing, and unknown keys
 * are ignored when reading.
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Сообщение об ошибке (Erro)
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorMessage {
    public String messageType;
    public String errorCode;
    public String errorDescription;
    public String errorDetail;
}
