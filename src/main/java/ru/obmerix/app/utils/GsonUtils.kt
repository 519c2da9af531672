/*
 * Null-returning accessors for Gson JsonObject fields. The scalar getters catch any conversion
 * exception, print its stack trace and return null. The array and object getters return null for a
 * missing field or a wrong type, and log a wrong type under the ParseJson tag. A missing field
 * yields null without a log.
 */
package ru.obmerix.app.utils

import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonObject.getAsFloatOrNull(fieldName: String): Float? {
    return try {
        get(fieldName)?.asFloat
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Unlike the float getter, this one has no safe call, so a missing field throws inside the try and
 * also yields null.
 */
fun JsonObject.getAsIntOrNull(fieldName: String): Int? {
    return try {
        get(fieldName).asInt
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun JsonObject.getAsStringOrNull(fieldName: String): String? {
    return get(fieldName)?.getAsStringOrNull()
}

fun JsonElement.getAsStringOrNull(): String? {
    return try {
        asString
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun JsonObject.getAsJsonArrayOrNull(fieldName: String): JsonArray? {
    val jsonElement = get(fieldName)
    return if (jsonElement != null) {
        if (jsonElement.isJsonArray)
            return jsonElement.asJsonArray
        else
            Log.e("ParseJson", "$fieldName is not a JsonArray")
        null
    } else null
}

fun JsonObject.getAsJsonObjectOrNull(fieldName: String): JsonObject? {
    val jsonElement = get(fieldName)
    return jsonElement?.getAsJsonObjectOrNull(fieldName)
}

fun JsonElement.getAsJsonObjectOrNull(fieldName: String = "JsonElement"): JsonObject? {
    return if (this.isJsonObject)
        this.asJsonObject
    else {
        Log.e("ParseJson", "$fieldName is not a JsonObject")
        null
    }
}
