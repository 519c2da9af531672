/*
 * Gson maps one trip record from JSON into these fields. Every field is nullable, so absent keys
 * stay null, and the JSON key "stop" fills stops.
 */
package ru.obmerix.app.schedule.model

import com.google.gson.annotations.SerializedName

data class Trip(
    @SerializedName("schedId")   var schedId  : Int?,
    @SerializedName("vesselId")  var vesselId : Int?,
    @SerializedName("actual")    var actual   : Boolean?,
    @SerializedName("vesselName") var vesselName : String?,
    @SerializedName("description") var description : String?,
    @SerializedName("parity")  var parity : String?,
    @SerializedName("date")  var date : String?,
    @SerializedName("stop")      var stops    : List<Stop>?
)
