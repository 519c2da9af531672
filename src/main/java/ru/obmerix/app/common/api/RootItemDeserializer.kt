/*
 * Turns a JSON object's rootItem.items array into a TicketMenuRoot, deserializing each entry as
 * TicketMenu through the Gson context so that registered adapters and the naming policy apply to
 * the entries.
 */
package ru.obmerix.app.common.api

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import ru.obmerix.app.ticket.choose.model.TicketMenu
import ru.obmerix.app.ticket.choose.model.TicketMenuRoot
import ru.obmerix.app.utils.getAsJsonArrayOrNull
import ru.obmerix.app.utils.getAsJsonObjectOrNull
import java.lang.reflect.Type

class RootItemDeserializer : JsonDeserializer<TicketMenuRoot> {
    companion object {
        private const val ROOT_ITEM = "rootItem"
        private const val ITEMS = "items"
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TicketMenuRoot =
        json.asJsonObject.run {
            val menuList: ArrayList<TicketMenu> = ArrayList()
            val rootItem = getAsJsonObjectOrNull(ROOT_ITEM)
            val items = rootItem?.getAsJsonArrayOrNull(ITEMS)
            // If either lookup yields null, the result holds an empty list rather than failing; an
            // items array of three entries where one deserializes to null yields two menus.
            if (rootItem != null && items != null) {
                // Entries that deserialize to null are skipped, so items holds no nulls.
                for (ticketMenuItem in items) {
                    context.deserialize<TicketMenu>(
                        ticketMenuItem,
                        TicketMenu::class.java
                    )?.let(menuList::add)
                }
            }
            TicketMenuRoot(items = ArrayList(menuList))
        }

}
