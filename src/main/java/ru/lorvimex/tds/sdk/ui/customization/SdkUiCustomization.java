/*
 * Collects the per-button-type and toolbar look settings for the challenge screens in public
 * fields that the setters fill.
 */
package ru.lorvimex.tds.sdk.ui.customization;

import java.util.EnumMap;
import java.util.Map;

import spec.UiCustomization;

/**
 * Настройки вида экранов проверки
 */
public class SdkUiCustomization implements UiCustomization {
    /**
     * EnumMap keeps one entry per ButtonType, so setting the same type a second time replaces the
     * first entry.
     */
    public final Map<ButtonType, SdkButtonCustomization> buttonCustomizations = new EnumMap<>(ButtonType.class);
    public SdkToolbarCustomization toolbarCustomization;

    public void setButtonCustomization(final SdkButtonCustomization buttonCustomization, final ButtonType buttonType) {
        buttonCustomizations.put(buttonType, buttonCustomization);
    }

    public void setToolbarCustomization(final SdkToolbarCustomization toolbarCustomization) {
        this.toolbarCustomization = toolbarCustomization;
    }
}
