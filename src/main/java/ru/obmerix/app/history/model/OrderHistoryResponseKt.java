package ru.obmerix.app.history.model;

/**
 * The two keys differ, so a section and a nested history item can be told apart by type string.
 */
public final class OrderHistoryResponseKt {
    public static final String ORDER_HISTORY_NESTED_TYPE = "orderHistoryNestedType";
    public static final String ORDER_HISTORY_SECTION_TYPE = "orderHistorySectionType";
}
