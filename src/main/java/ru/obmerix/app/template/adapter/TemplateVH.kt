/*
 * Keeps the inflated row view so the adapter can find its button when binding.
 */
package ru.obmerix.app.template.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TemplateVH(val containerView: View) : RecyclerView.ViewHolder(containerView) {

}
