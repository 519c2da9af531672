/*
 * Turns a failed call, expected to be a RetrofitException, into either silent re-authentication or
 * an error message for the caller. For a 403 or error code 10 it starts SocAuthActivity from a
 * fragment with no view, added to the Activity found behind the given context. That fragment
 * receives the result, removes itself, reads the refreshed auth header and passes it with
 * AUTH_SUCCESS or AUTH_FAILED to onReAuth on the UI thread. Callers share the single instance in
 * the companion.
 */
package ru.obmerix.app.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import java.io.IOException
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.base.ProgressHolder
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.runOnUiThread

class ErrorHandlerHelper private constructor() {

    /**
     * Unwraps nested ContextWrapper base contexts until an Activity is found, and returns null if
     * the chain ends without one.
     */
    private fun getActivity(context: Context?): Activity? {
        var ctx = context
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx
            }
            ctx = ctx.baseContext
        }
        return null
    }


    /**
     * T is reified so the error body is parsed into the caller's error type, and onReAuth is
     * noinline because it is passed on as a value to startSilentAuth.
     */
    @Throws(IOException::class)
    inline fun <reified T : CometaError>handleError(
            context: Context,
            progress: ProgressHolder,
            error: Throwable,
            noinline onReAuth: (Int, String) -> Unit,
            errorLambda: (error: String?) -> Unit
    ) {
        progress.hideProgress()
        val e = error as RetrofitException
        val errorMessage = e.getErrorBodyAs(T::class.java)
        val response = e.response
        when {
            response?.code() == 403 || errorMessage?.errorCode == 10 -> {
                startSilentAuth(context, REQUEST_CODE, onReAuth)
            }
            else -> {
                errorLambda(errorMessage?.message)
                error.printStackTrace()
                return
            }
        }
    }

    // Attaches a view-less fragment to receive the result of the silent re-auth activity
    @SuppressLint("ValidFragment")
    fun startSilentAuth(context: Context, requestCode: Int, onReAuth: (Int, String) -> Unit) {
        val fragmentManager = getActivity(context)?.fragmentManager
        val intent = Intent(getActivity(context), SocAuthActivity::class.java)
        val fragment = ResultFragment(fragmentManager as FragmentManager, onReAuth)
        // commitAllowingStateLoss lets the fragment be added even after the Activity has saved its
        // state.
        fragmentManager.beginTransaction().add(fragment, "FRAGMENT_TAG").commitAllowingStateLoss()
        // Runs the add at once, because Fragment.startActivityForResult requires the fragment to
        // be attached already.
        fragmentManager.executePendingTransactions()
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Created with the empty constructor, for example when the system restores it, fm and onReAuth
     * stay null and the result is silently dropped.
     */
    @SuppressLint("ValidFragment")
    class ResultFragment() : Fragment() {
        constructor(fm: FragmentManager, onReAuth: (Int, String) -> Unit) : this() {
            this.fm = fm
            this.onReAuth = onReAuth
        }

        var fm: FragmentManager? = null
        var onReAuth: ((Int, String) -> Unit)? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            fm?.beginTransaction()?.remove(this)?.commit()
            // When authHeader() gives null, the method returns before onReAuth runs, so the caller
            // hears nothing back.
            val authAfterRefresh: String = activity.authHeader() ?: return
            // Any result other than RESULT_OK, including a cancel, is reported as AUTH_FAILED,
            // still together with the current header.
            if (resultCode == Activity.RESULT_OK) {
                runOnUiThread {
                    onReAuth?.invoke(AUTH_SUCCESS, authAfterRefresh)
                }
            } else {
                runOnUiThread {
                    onReAuth?.invoke(AUTH_FAILED, authAfterRefresh)
                }
            }
        }
    }

    companion object {
        /**
         * Request code used by handleError and by EnterEmailActivity when starting the re-auth
         * activity.
         */
        const val REQUEST_CODE = 729

        @JvmField
        var instance: ErrorHandlerHelper = ErrorHandlerHelper()

        const val AUTH_FAILED = 0
        const val AUTH_SUCCESS = 1
    }

}
