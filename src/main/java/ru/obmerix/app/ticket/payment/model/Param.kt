package ru.obmerix.app.ticket.payment.model

import com.google.gson.annotations.SerializedName


/**
 * Key/value pair. Either side may be null, so readers must check both.
 */
data class Param (

	@field:c_2("key")
	var key: String?,

	@field:c_2("value")
	var value: String?
)
