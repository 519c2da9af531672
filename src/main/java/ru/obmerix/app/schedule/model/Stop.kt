/*
 * Holds one stop of a trip, with its times as raw strings. The adapter reads departTime from the
 * first stop in the list and arriveTime from the last, by list position rather than serialNum, and
 * parses both as HH:mm.
 */
package ru.obmerix.app.schedule.model

import com.google.gson.annotations.SerializedName

data class Stop(@SerializedName("stopId")
           var stopId: Int?,
           @SerializedName("stopName")
           var stopName: String?,
           @SerializedName("departTime")
           var departTime: String?,
           @SerializedName("arriveTime")
           var arriveTime: String?,
           @SerializedName("serialNum")
           var serialNum: Int?) {

}
