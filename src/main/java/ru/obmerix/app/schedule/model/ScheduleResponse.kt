/*
 * Holds the trips list from the key "trip", as the ArrayList that ScheduleDetailAdapter takes.
 */
package ru.obmerix.app.schedule.model

import com.google.gson.annotations.SerializedName

data class ScheduleResponse(@SerializedName("trip")
                       var trips: ArrayList<Trip>){}
