/*
 * Shows each Template as a button in a RecyclerView row, labelled with the name and reporting
 * clicks with the bound item. The adapter keeps the list it is given without copying it, so later
 * changes to that list appear only after the adapter is notified.
 */
package ru.obmerix.app.template.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.R
import ru.obmerix.app.ticket.passenger.model.Template

class TemplateAdapter(
    private val templates:  ArrayList<Template>,
    private val onTemplateClicked: (e: Template) -> Unit
) :
    RecyclerView.Adapter<TemplateVH>() {

    override fun onBindViewHolder(holder: TemplateVH, position: Int) {

        // Holders are recycled, so both the label and the click listener are reset on every bind.
        // This makes a reused row report its current item.
        val item = templates[position]

        holder.containerView.findViewById<Button>(R.id.btnTemplate).apply {
            // The format string receives the surname first and the first name second.
            text =holder.containerView.context.getString(R.string.format_template_name, item.surname, item.firstName)
            setOnClickListener { onTemplateClicked(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_template_arrow, parent, false)
        return TemplateVH(view)
    }

    override fun getItemCount() = templates.size
}
