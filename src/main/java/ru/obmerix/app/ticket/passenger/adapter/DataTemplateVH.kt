/*
 * Row holder exposing the template button row's root view.
 */
package ru.obmerix.app.ticket.passenger.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DataTemplateVH(val containerView: View)
    : RecyclerView.ViewHolder(containerView)
