package ru.obmerix.app.common.api

/**
 * The one setting for where the app's servers live. The code names its hosts in full; when the
 * system property [SERVER] (or [PAYMENT] for the payment gateway) is set, e.g. to
 * "http://127.0.0.1:8080", it replaces the scheme and host of every such address. Unset, each
 * address stays the one the code names.
 */
object ServerAddress {
    const val SERVER = "obmerix.server"
    const val PAYMENT = "obmerix.payment"
    private const val PAYMENT_HOST = "payment.ticketing.example"

    @JvmStatic
    fun of(url: String): String {
        val hostStart = url.indexOf("//") + 2
        val pathStart = url.indexOf('/', hostStart).let { if (it < 0) url.length else it }
        val host = url.substring(hostStart, pathStart)
        val setting = System.getProperty(if (host == PAYMENT_HOST) PAYMENT else SERVER) ?: return url
        return setting.trimEnd('/') + url.substring(pathStart)
    }
}
