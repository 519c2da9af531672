/*
 * Wraps the list of countries read from the JSON "countries" key, which may be null.
 */
package ru.obmerix.app.ticket.address.model

import com.google.gson.annotations.SerializedName

data class CountryCodes(
    @SerializedName("countries")
    var countries: List<Country>?
)
