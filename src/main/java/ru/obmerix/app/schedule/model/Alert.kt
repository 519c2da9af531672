/*
 * Holds one service alert mapped by Gson: the routes it affects, its title and message, and its
 * active period, with the dates kept as raw strings.
 */
package ru.obmerix.app.schedule.model

import com.google.gson.annotations.SerializedName

data class Alert(@SerializedName("alert_id") var alertId: Int?,
                 @SerializedName("route_id") var routeIds: ArrayList<Int>,
                 @SerializedName("date_start") var dateStart: String,
                 @SerializedName("date_finish") var dateFinish: String,
                 @SerializedName("title") var title: String?,
                 @SerializedName("message") var message: String?)
