package ru.obmerix.app.schedule.model

import c4.c_2

/**
 * Every field is a nullable var, so readers must null-check each one, including the stop list.
 */
data class Trip(
    @c_2("schedId")   var schedId  : Int?,
    @c_2("vesselId")  var vesselId : Int?,
    @c_2("actual")    var actual   : Boolean?,
    @c_2("vesselName") var vesselName : String?,
    @c_2("description") var description : String?,
    @c_2("parity")  var parity : String?,
    @c_2("date")  var date : String?,
    @c_2("stop")      var stops    : List<Stop>?
)
