/*
 * Nullable key-value pair that Gson maps to JSON fields key and value.
 */
package ru.obmerix.app.ticket.payment.model

import com.google.gson.annotations.SerializedName

data class Param (

	@field:SerializedName("key")
	var key: String?,

	@field:SerializedName("value")
	var value: String?
)
