/*
 * Supplies list rows for an array of Country objects. Each row shows the country name and a flag
 * image, loaded from a server path built from the country's flag field.
 */
package ru.obmerix.app.ticket.address.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import ru.obmerix.app.R
import ru.obmerix.app.ticket.address.model.Country
import ru.obmerix.app.utils.setImage
import ru.obmerix.app.common.api.ServerAddress

class CountryCodesAdapter(
    context: Context?, val resource: Int, textViewResourceId: Int,
    objects: Array<Country>
) : ArrayAdapter<Country>(context!!, resource, textViewResourceId, objects)  {

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val countryObj = getItem(position)
        var view = convertView

        // A recycled convertView is reused. Otherwise the row layout passed as resource is
        // inflated without attaching it to the parent, because the parent attaches the returned
        // view itself.
        if (view == null) {
            val inflater = LayoutInflater.from(this.context)
            view = inflater.inflate(resource, parent, false)
        }
        val tCountry = view?.findViewById<View>(R.id.tvCountry) as TextView
        val ivFlag = view.findViewById<View>(R.id.ivFlag) as ImageView

        // The name is set only when the item is non-null.
        countryObj?.let { tCountry.text = it.country }

        // The flag value becomes the last path segment, so a flag of "ru.png" makes the address
        // end in /flags/ru.png.
        ivFlag.setImage(ServerAddress.of("https://api.courier.example/mobi-app/sms/flags/${countryObj!!.flag}"))

        return view
    }
}
