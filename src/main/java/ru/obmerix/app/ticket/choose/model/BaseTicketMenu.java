package ru.obmerix.app.ticket.choose.model;

import java.util.ArrayList;

public interface BaseTicketMenu {
    ArrayList<TicketMenu> getItems();

    /**
     * selectedIndex is an int into items; keep it within range whenever items change.
     */
    int getSelectedIndex();

    void setItems(ArrayList<TicketMenu> items);

    void setSelectedIndex(int selectedIndex);
}
