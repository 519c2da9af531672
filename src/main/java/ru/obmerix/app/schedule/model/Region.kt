/*
 * Holds one region mapped by Gson, with its id, its name and the routes listed under the JSON key
 * "route".
 */
package ru.obmerix.app.schedule.model

import com.google.gson.annotations.SerializedName

data class Region(@SerializedName("id")
                 var id: Int?,

                 @SerializedName("name")
                 var name: String?,

                 @SerializedName("route")
                 var routes: List<Route>)
