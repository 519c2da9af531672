package ru.obmerix.app.common

import com.google.gson.annotations.SerializedName
import ru.obmerix.app.auth.CometaError

/**
 * Ошибка, вариант B
 *
 */
internal data class CometaErrorB(@SerializedName("errorSection") override var errorSection: String?,
                               @SerializedName("errorCode") override var errorCode: Int?,
                               @SerializedName("errorMessage") override var message: String?,
                               @SerializedName("detail") override var detail: String?): CometaError
