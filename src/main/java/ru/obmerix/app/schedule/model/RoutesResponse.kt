/*
 * Holds the top-level routes reply: a list of regions under the key "region".
 */
package ru.obmerix.app.schedule.model

import com.google.gson.annotations.SerializedName

data class RoutesResponse(@SerializedName("region")
                          var regions: List<Region>)
