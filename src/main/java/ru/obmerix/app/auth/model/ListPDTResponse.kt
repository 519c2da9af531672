/*
 * Wraps the JSON "template" list, which is null when the key is absent.
 */
package ru.obmerix.app.auth.model

import com.google.gson.annotations.SerializedName

data class ListPDTResponse(
    @SerializedName("template")
    var template: List<ListPDTTemplate>?
)
