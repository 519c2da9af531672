/*
 * Stores and reads the signed-in account, cookies, token expiry, phone, email and an order-history
 * timestamp in the app's default shared preferences, each through an extension function on
 * Context. The stored login and password feed authHeader, which builds a Basic credential, and
 * exitAccount resets both the account and the expiry. toMillis turns the saved expiry string into
 * milliseconds, and isTokenAlive compares it with the clock.
 */
package ru.obmerix.app.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

const val cPrefPhone = "cPrefPhone"
const val cPrefEmail = "prefEmail"
const val cPrefCookies = "prefDateCookies"
const val cDateExpire = "cDateExpire"
const val cPrefAccLogin = "prefAccLogin"
const val cPrefAccPass = "prefAccPass"

const val cPrefDateOrderHistoryUpdate = "prefDateOrderHistoryUpdate"

fun Context.getPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

fun Context.getAccount(): Account {
    val prefs = getPreferences()
    // A missing login or password reads as an empty string, which isAuthorized then treats as
    // signed out.
    val login = prefs.getString(cPrefAccLogin, "")
    val password = prefs.getString(cPrefAccPass, "")

    return if (login != null && password != null) Account(login, password)
    else null!!
}

val Account.isAuthorized: Boolean
    get() = login.length > 0 && password.length > 0

fun Context.saveAccount(account: Account) =
    getPreferences().edit().putString(cPrefAccLogin, account.login).putString(cPrefAccPass, account.password).apply()

fun Context.getCookies(): HashSet<String> = getPreferences().getStringSet(cPrefCookies, hashSetOf()) as HashSet<String>

fun Context.saveCookies(cookies: HashSet<String>?) {
    val editor = getPreferences().edit()
    if (cookies == null) editor.remove(cPrefCookies)
    else editor.putStringSet(cPrefCookies, cookies)

    editor.apply()
}

fun Context.isTokenAlive(): Boolean {
    // A token counts as alive only if it expires more than three minutes (180000 ms) from now; an
    // expiry two minutes ahead gives false.
    val limit = System.currentTimeMillis() + 3 * 60 * 1000

    val expire =
        getPreferences().getString(
            cDateExpire,
            null
        ) ?: return true // даты истечения нет — считаем токен живым

    return (expire.toMillis() > limit).also {
        Log.d("isTokenAlive", "is alive: $it")
    }
}

fun Context.saveDateExpire(date: String?) = getPreferences().edit().putString(cDateExpire, date).apply()

fun String.toMillis(): Long {
    // The string must match this pattern, with milliseconds and a zone; otherwise parse throws
    // ParseException, which isTokenAlive does not catch.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.getDefault())
    return format.parse(this).time
}

fun Context.savePhone(phone: String?) = getPreferences().edit().putString(cPrefPhone, phone).apply()

fun Context.getPhone(): String? = getPreferences().getString(cPrefPhone, null)

fun Context.saveEmail(email: String?) = getPreferences().edit().putString(cPrefEmail, email).apply()

/**
 * Unlike getPhone, a missing email yields an empty string rather than null.
 */
fun Context.getEmail(): String? = getPreferences().getString(cPrefEmail, "")

fun Context.exitAccount() {
    saveAccount(Account())
    // Writing a null string removes the key, so isTokenAlive returns true afterwards.
    saveDateExpire(null)
}

/**
 * @return Строку, пригодную для использования в заголовке Authorization
 */
fun Context.authHeader(): String? {
    val acc = getAccount()
    return if (!acc.isAuthorized) {
        null
    } else {
        "Basic " + Base64.encodeToString(("${acc.login}:${acc.password}").toByteArray(), Base64.DEFAULT)
            .replace(System.getProperty("line.separator"), "")
    }
}

fun Context.getDateUpdateOrderHistory(): Long {
    // Falls back to the current time when no timestamp has been saved yet.
    return getPreferences().getLong(cPrefDateOrderHistoryUpdate, Calendar.getInstance().timeInMillis)
}

fun Context.saveDateUpdateOrderHistory(time: Long) {
    getPreferences().edit().putLong(cPrefDateOrderHistoryUpdate, time).apply()
}
