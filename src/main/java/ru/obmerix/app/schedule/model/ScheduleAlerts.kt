/*
 * Holds the alerts list from the JSON key "alerts".
 */
package ru.obmerix.app.schedule.model

import com.google.gson.annotations.SerializedName

data class ScheduleAlerts(@SerializedName("alerts") var alerts: List<Alert>)
