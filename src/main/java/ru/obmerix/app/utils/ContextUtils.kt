/*
 * Kotlin extensions that Android activities and fragments share for dialogs, the keyboard,
 * progress, fragment transactions, network checks and error handling. Most fragment helpers
 * forward to the hosting activity through the ProgressHolder and ErrorShower interfaces, and do
 * nothing when the activity does not implement them. Both handleError variants hide progress
 * first, decode the RetrofitException body as the given CometaError subtype, then either start
 * silent re-authentication through ErrorHandlerHelper or pass the decoded message to onError.
 */
package ru.obmerix.app.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.util.Calendar
import java.util.Locale
import ru.obmerix.app.R
import ru.obmerix.app.auth.CometaError
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.base.ErrorShower
import ru.obmerix.app.common.base.ProgressHolder

fun Fragment.appCompatActivity(body: (AppCompatActivity) -> Unit) {
    (activity as? AppCompatActivity)?.apply {
        body(this)
    }
}

/**
 * Converts dp to pixels by rounding dp times density; for example, 5 dp at density 1.5 gives 7.5,
 * which rounds to 8.
 */
fun Context.dp(dp: Int) = Math.round(dp * resources.displayMetrics.density)

/**
 * Walks down the baseContext chain until it finds an Activity, and returns null once a context is
 * not a ContextWrapper.
 */
internal fun Context.getActivity(): Activity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * Reduces the default locale to two codes: "ru" for Russian and "en" for every other language.
 */
fun getLocale(): String {
    return if (Locale.getDefault().language == "ru") "ru" else "en"
}

inline fun <reified T : CometaError> Fragment.handleError(
    progress: ProgressHolder,
    error: Throwable,
    noinline onReAuth: (Int, String) -> Unit = { _, _ -> },
    onError: (String?) -> Unit
) {
    // When the fragment is detached, nothing runs: progress stays shown and neither callback
    // fires.
    activity?.let { activity ->
        progress.hideProgress()
        (error as RetrofitException).apply {
            getErrorBodyAs(T::class.java).apply {
                when {
                    // A 403 response or a decoded errorCode of 10 starts silent re-authentication,
                    // which is handed onReAuth; onError is not called in that case.
                    response?.code() == 403 || this?.errorCode == 10 -> {
                        ErrorHandlerHelper.instance.startSilentAuth(activity, ErrorHandlerHelper.REQUEST_CODE, onReAuth)
                    }
                    else -> {
                        // onError receives null when no body of type T was decoded.
                        onError(this?.message)
                        error.printStackTrace()
                    }
                }
            }
        }
    }
}

inline fun <reified T : CometaError> Context.handleError(
    progress: ProgressHolder,
    error: Throwable,
    noinline onReAuth: (Int, String) -> Unit = { _, _ -> },
    onError: (String?) -> Unit
) {
    // Follows the same flow as the Fragment variant, but always runs and uses this context to
    // start re-authentication.
    progress.hideProgress()
    (error as RetrofitException).apply {
        getErrorBodyAs(T::class.java).apply {
            when {
                response?.code() == 403 || this?.errorCode == 10 -> {
                    ErrorHandlerHelper.instance.startSilentAuth(this@handleError, ErrorHandlerHelper.REQUEST_CODE, onReAuth)
                }
                else -> {
                    onError(this?.message)
                    error.printStackTrace()
                }
            }
        }
    }
}

/**
 * Uses the focused view's window token, or the token of a new detached View when nothing has
 * focus.
 */
fun Activity.hideKeyboard() {
    (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
        (currentFocus ?: View(this)).windowToken, 0
    )
}

fun Context.hideKeyboardFrom(view: View) {
    val imm: InputMethodManager =
        getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Fragment.hideProgressInActivity() {
    (activity as? ProgressHolder)?.hideProgress()
}

/**
 * commitNow applies the transaction before returning, while inTransaction below only schedules it.
 */
fun FragmentManager.inSynchronousTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commitNow()
}

fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commit()
}

fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isConnected
}

/**
 * A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry; this version is
 * asynchronous and the next one runs immediately.
 */
fun FragmentManager.popAllBackStackIfNeeded() {
    if (backStackEntryCount > 0) {
        popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}

fun FragmentManager.popAllBackStackIfNeededImmediate() {
    if (backStackEntryCount > 0) {
        popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}

fun Fragment.setTitle(titleId: Int) {
    setTitle(getString(titleId))
}

/**
 * Shows the title in the toolbar's title view. If it is absent, this does nothing.
 */
fun Fragment.setTitle(title: String) {
    (activity?.findViewById(R.id.toolbarTitle) as TextView?)?.text = title
}

/**
 * The default messageId of -1 leaves the dialog without a message, and a Cancel button appears
 * only when onNegative is given.
 */
fun Context.showAlert(
    titleId: Int,
    messageId: Int = -1,
    onPositive: (() -> Unit)? = null,
    onNegative: ((DialogInterface, Int) -> Unit)? = null
) {
    AlertDialog.Builder(this)
        .setTitle(titleId)
        .apply {
            if (messageId >= 0) setMessage(messageId)
        }
        .setPositiveButton(android.R.string.ok) { _, _ ->
            onPositive?.invoke()
        }
        .apply {
            if (onNegative != null)
                setNegativeButton(android.R.string.cancel) { dialog, which ->
                    onNegative(dialog, which)
                }
        }
        .create()
        .show()
}

fun Fragment.showDialog(message: String?, title: String? = null) {
    (activity as? ErrorShower)?.showDialog(message, title)
}

fun Fragment.showDialog(
    message: String?,
    title: String? = null,
    refresh: () -> Unit,
    cancel: (() -> Unit)? = null
) {
    (activity as? ErrorShower)?.showDialog(message, title, refresh, cancel)
}

fun Fragment.showErrorDialog(message: String? = null, refresh: () -> Unit) {
    (activity as? ErrorShower)?.showErrorDialog(message, refresh)
}

fun Fragment.showProgressInActivity() {
    (activity as? ProgressHolder)?.showProgress()
}

/**
 * Nothing happens if the view cannot take focus; if showSoftInput declines, the window's soft
 * input mode is set to visible instead.
 */
fun Activity.showSoftKeyboard(view: View) {
    if (view.requestFocus()) {
        val imm: InputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        if (!imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }
}

fun todayBegin(): Calendar = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}
