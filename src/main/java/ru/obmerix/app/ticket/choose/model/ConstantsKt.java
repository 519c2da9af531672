package ru.obmerix.app.ticket.choose.model;

/**
 * Several keys share a value: applyType, tariffType and tariffNestedType are all "tariff", and
 * directionType and tripType equal their nested forms, so string matching cannot tell them apart.
 */
public final class ConstantsKt {
    public static final String applyType = "tariff";
    public static final String dateType = "date";
    public static final String directionNestedType = "direction";
    public static final String directionType = "direction";
    public static final float disabledAlpha = 0.85f;
    public static final String priceType = "price";
    public static final String recyclerSectionType = "recyclerSectionType";
    public static final String tariffNestedType = "tariff";
    public static final String tariffType = "tariff";
    public static final String ticketCountType = "count";
    public static final String tripNestedType = "trip";
    public static final String tripType = "trip";
}
