package ru.obmerix.app.ticket.choose.adapter.nested;

public interface SectionPositionHolder {
    /**
     * Integer rather than int, so callers must handle a null position.
     */
    Integer getSectionPosition();

    void setSectionPosition(Integer sectionPosition);
}
