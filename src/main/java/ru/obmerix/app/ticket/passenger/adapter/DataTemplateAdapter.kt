/*
 * Shows a list of saved passenger templates as buttons, each labelled with surname and first name.
 * The adapter reads straight from the given list, so the item count and rows follow that list. A
 * tap reports the chosen Template through the optional onClick callback.
 */
package ru.obmerix.app.ticket.passenger.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.R
import ru.obmerix.app.ticket.passenger.model.Template

class DataTemplateAdapter(private val templates: ArrayList<Template>, private val onClick: ((Template) -> Unit)?)
    : RecyclerView.Adapter<DataTemplateVH>() {

    override fun getItemCount(): Int {
        return templates.size
    }

    override fun onBindViewHolder(holder: DataTemplateVH, position: Int) {
        val item = templates[position]
        // The surname and first name are passed in that order to the format string.
        holder.containerView.findViewById<Button>(R.id.btnTemplate).text = holder.itemView.context.getString(R.string.format_template_name, item.surname, item.firstName)
        // The listener is set again on every bind, so a recycled row reports its current item.
        holder.containerView.findViewById<Button>(R.id.btnTemplate).setOnClickListener {
            // With a null callback, taps do nothing.
            onClick?.invoke(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataTemplateVH {
        return DataTemplateVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_template, parent, false)
        )
    }
}
