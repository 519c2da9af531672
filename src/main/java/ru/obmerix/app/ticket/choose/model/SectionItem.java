package ru.obmerix.app.ticket.choose.model;

public interface SectionItem {
    /**
     * The accessor is getOpen, not isOpen; lookups expecting bean-style isOpen will miss it.
     */
    boolean getOpen();

    String getSectionType();

    void setOpen(boolean open);

    void setSectionType(String sectionType);
}
