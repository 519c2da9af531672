package ru.lorvimex.tds.sdk.ui.customization;

/**
 * Настройки вида панели инструментов
 */
public class SdkToolbarCustomization {
}
