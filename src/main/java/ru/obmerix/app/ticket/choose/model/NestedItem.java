package ru.obmerix.app.ticket.choose.model;

/**
 * The type is a settable String, so nothing at compile time limits it to known keys.
 */
public interface NestedItem {
    String getNestedType();

    void setNestedType(String nestedType);
}
