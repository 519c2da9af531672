package ru.obmerix.app.common

import com.google.gson.annotations.SerializedName
import ru.obmerix.app.auth.CometaError

/**
 * Ошибка платежей
 *
 */
data class CometaErrorPayment(@SerializedName("errorSection") override var errorSection: String?,
                              @SerializedName("errorCode") override var errorCode: Int?,
                              @SerializedName("errorMessage") override var message: String?,
                              @SerializedName("detail") override var detail: String?): CometaError
