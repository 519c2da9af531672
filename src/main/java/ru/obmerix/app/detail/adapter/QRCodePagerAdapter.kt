/*
 * Builds one pager page per ticket from a Realm-backed collection, showing the ticket's QR image
 * and its position in the list. The inflated view is also the page key: instantiateItem returns
 * it, destroyItem removes it by casting back to View, and isViewFromObject matches by identity.
 */
package ru.obmerix.app.detail.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.realm.OrderedRealmCollection

import ru.obmerix.app.R
import ru.obmerix.app.common.realm.RealmPagerAdapter
import ru.obmerix.app.history.model.Ticket
import ru.obmerix.app.utils.setImage

class QRCodePagerAdapter(tickets: OrderedRealmCollection<Ticket>) : RealmPagerAdapter<Ticket>(tickets) {

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val ctx = container.context
    val ticket = getItem(position)

    val view = LayoutInflater
      .from(ctx)
      .inflate(R.layout.item_ticket, container, false)

    // If the ticket or its qrUrl is null, the image view is left as the layout defines it.
    ticket?.qrUrl?.let {
      Log.d("QRCodePagerAdapter", "imageUrl: $it")
      view.findViewById<ImageView>(R.id.ivQrCode).apply { setImage(it) }
    }

    // Position is zero-based, so the first of three tickets is formatted with 1 and 3.
    view.findViewById<TextView>(R.id.tvCounter).text = ctx.getString(R.string.format_ticket_count, position + 1, count)
    container.addView(view)
    return view
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    container.removeView(obj as View)
  }

  override fun isViewFromObject(view: View, obj: Any) = view === obj

}
