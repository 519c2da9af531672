package ru.lorvimex.tds.sdk.ui.customization;

/**
 * Настройки вида кнопки
 */
public class SdkButtonCustomization {
}
