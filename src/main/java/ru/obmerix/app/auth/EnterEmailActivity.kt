/*
 * Collects an email address and sends it, with the auth string from the launching intent, to link
 * an external user. Continue is enabled only while the text matches the platform email pattern. On
 * success the response goes back in the result intent and the activity finishes with RESULT_OK. A
 * 403 or error code 10 starts silent re-auth through ErrorHandlerHelper and retries with the new
 * auth, and other failures show a dialog whose Refresh button repeats the same request.
 */
package ru.obmerix.app.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.activity_enter_email.*
import ru.obmerix.app.R
import ru.obmerix.app.auth.model.LinkExtUserBody
import ru.obmerix.app.auth.model.LinkExtUserResponse
import ru.obmerix.app.auth.service.AuthServiceInterface
import ru.obmerix.app.common.CometaErrorA
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.base.BaseActivity
import ru.obmerix.app.common.base.ProgressHolder
import ru.obmerix.app.common.base.SimpleTextWatcher

class EnterEmailActivity : BaseActivity(), ProgressHolder {

    override val _tag: String = EnterEmailActivity::class.java.simpleName
    private lateinit var service: AuthServiceInterface
    private var emailTextWatcher: TextWatcher? = null

    private var auth: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        service = getAuthService(compositeDisposable)
        setContentView(R.layout.activity_enter_email)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        tvTitle.text = getString(R.string.nav_auth)

        // Null when the launcher passed no ARG_AUTH, in which case pressing Continue does nothing.
        auth = intent.getStringExtra(ARG_AUTH)
        setupView()
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    fun setupView() {
        emailTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                shouldEnableBtnContinue()
            }
        }
        // The button is re-checked on every edit, so until the first change its enabled state is
        // whatever the layout sets.
        etEmail.editText.addTextChangedListener(emailTextWatcher)
        btnContinue.setOnClickListener {
            val body = LinkExtUserBody(etEmail.editText.text.toString(), null)
            val auth = this.auth ?: return@setOnClickListener
            linkExtUser(auth, body) {
                val intent = Intent()
                intent.putExtra(ARG_PARAM_RESPONSE, it)
                this.setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun shouldEnableBtnContinue() {
        val text = etEmail.editText.text
        btnContinue.isEnabled = !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }


    /**
     * Each retry calls this method again with the same body and onSuccess, so progress is shown
     * again and a later success still finishes the activity.
     */
    fun linkExtUser(auth: String, body: LinkExtUserBody, onSuccess: (LinkExtUserResponse) -> Unit) {
        showProgress()
        service.linkExtUser(auth, body, onSuccess) {
            hideProgress()
            val e = (it as RetrofitException)
            val errorMessage = e.getErrorBodyAs(CometaErrorA::class.java)
            val response = e.response
            when {
                response?.code() == 403 || errorMessage?.errorCode == 10 -> {
                    // The result code is ignored, so the request is retried with the returned auth
                    // after both AUTH_SUCCESS and AUTH_FAILED.
                    ErrorHandlerHelper.instance.startSilentAuth(this, ErrorHandlerHelper.REQUEST_CODE) { code, auth ->
                        linkExtUser(auth, body, onSuccess)
                    }
                }
                else -> {
                    // No cancel callback is given, so Cancel only closes the dialog while Refresh
                    // calls linkExtUser again with the original auth.
                    showErrorDialog(errorMessage?.message, null) {
                        linkExtUser(auth, body, onSuccess)
                    }
                    it.printStackTrace()
                }
            }
        }
    }

    /**
     * Holds only the most recent dialog, because each showErrorDialog call overwrites it.
     */
    private var dialog: AlertDialog? = null

    fun showErrorDialog(error: String?, onCancel: (() -> Unit)? = null, refresh: () -> Unit) {
        val errorMessage = when {
            // A null or empty server message falls back to the generic connection text.
            error.isNullOrEmpty() -> getString(R.string.dialog_message_connection)
            else -> error
        }
        val alertDialog = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.dialog_title_connection)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.dialog_btn_refresh) { _, _ -> refresh() }
                .setNegativeButton(R.string.dialog_btn_cancel) { _, _ -> onCancel?.invoke() }
                .create()

        // Dialog buttons exist only once the dialog is shown, so the accent color is applied in
        // the show listener.
        alertDialog.setOnShowListener {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        }
        dialog = alertDialog
        dialog?.show()
    }

    companion object {
        const val REQUEST_CODE = 522
        /**
         * ARG_AUTH is read in onCreate, and ARG_PARAM_RESPONSE carries the LinkExtUserResponse
         * back to the caller.
         */
        const val ARG_AUTH = "argAuth"
        const val ARG_PARAM_RESPONSE = "argParamResponse"
    }


}
