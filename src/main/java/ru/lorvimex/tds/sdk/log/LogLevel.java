package ru.lorvimex.tds.sdk.log;

/**
 * Уровни логирования SDK
 */
public enum LogLevel {
    ERROR,
    WARNING,
    DEBUG
}
