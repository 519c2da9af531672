/*
 * Confirms an email address or phone number with a code the user types. The token, the
 * email-or-phone flag and the target come from intent extras in onCreate. Pressing confirm sends
 * the auth header and the token joined with the typed code to the service's confirmEmail or
 * confirmPhone, showing progress and hiding the keyboard first. On success the target is saved and
 * the activity finishes with RESULT_OK. On failure progress is hidden, and the user sees either an
 * error dialog or a silent re-authentication, depending on the response status and error code. A
 * text watcher, removed in onDestroy, keeps the confirm button enabled only while the field holds
 * text.
 */
package ru.obmerix.app.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.activity_confirmation_code.*
import ru.obmerix.app.R
import ru.obmerix.app.account.service.AccountServiceInterface
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.CometaErrorA
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.base.BaseActivity
import ru.obmerix.app.common.base.ProgressHolder
import ru.obmerix.app.common.base.SimpleTextWatcher
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.hideKeyboard
import ru.obmerix.app.utils.saveEmail
import ru.obmerix.app.utils.savePhone

class ConfirmationCodeActivity : BaseActivity(), ProgressHolder {
    private var service: AccountServiceInterface? = null
    private var codeTextWatcher: TextWatcher? = null

    private var isEmail = false
    private var target: String? = null
    private var dialog: AlertDialog? = null
    private var login :String? =null

    override val _tag = ConfirmationCodeActivity::class.java.simpleName

    /**
     * Runs after a successful confirmation. It saves the target as the email or the phone
     * according to isEmail, then returns RESULT_OK with an Intent that carries RESULT_LOGIN only
     * when login is non-empty, and closes the activity. Inside apply, this is the Intent, while
     * setResult and finish resolve to the activity. The trailing Unit fixes the lambda's return
     * type.
     */
    private val onSuccess : ()-> Unit = {
        Intent().apply {
            if (isEmail)
                this@ConfirmationCodeActivity.saveEmail(target)
            else
                this@ConfirmationCodeActivity.savePhone(target)
            login?.let{if (it.isNotEmpty()) putExtra(RESULT_LOGIN, it)}
            setResult(Activity.RESULT_OK, this)
            finish()

        }
        Unit
    }

    private fun confirmEmail(
        header: String,
        code: String,
        recipient: String,
        onSuccess: () -> Unit
    ) {
        showProgress()
        hideKeyboard()
        // login holds the recipient from the request until a failure clears it. confirmPhone never
        // sets it, so the phone flow returns no RESULT_LOGIN extra.
        login = recipient
        service?.confirmEmail(header, code, onSuccess) {
            login = null
            hideProgress()
            // Every failure is cast to RetrofitException. For example, a 500 with errorCode 5
            // shows a dialog with the body's message, or the connection message when that is null
            // or empty. A 403, or any status with errorCode 10, starts silent auth instead, with
            // an empty callback.
            val retrofitException = it as RetrofitException
            val error = retrofitException.getErrorBodyAs(CometaErrorA::class.java)
            val errorCode = error?.errorCode
            // A 403 response or error code 10 triggers silent re-authentication
            if (retrofitException.response?.code() != 403 && !(error != null && errorCode!=null && errorCode == 10))
            {
                showErrorDialog(error?.message) {
                }
                it.printStackTrace()
            }
            else {
                ErrorHandlerHelper.instance.startSilentAuth(this, ErrorHandlerHelper.REQUEST_CODE, { _, _ -> })
            }
        }
    }
    private fun confirmPhone(header: String, code: String, onSuccess: () -> Unit) {
        showProgress()
        hideKeyboard()
        // Same handling as the email failure path, except that login is left as it is.
        service?.confirmPhone(header, code, onSuccess) {
            hideProgress()
            val retrofitException = it as RetrofitException
            val error = retrofitException.getErrorBodyAs(CometaErrorA::class.java)
            val errorCode = error?.errorCode
            // A 403 response or error code 10 triggers silent re-authentication
            if (retrofitException.response?.code() != 403 && !(error != null && errorCode!=null && errorCode == 10))
            {
                showErrorDialog(error?.message) {
                }
                it.printStackTrace()
            }
            else {
                ErrorHandlerHelper.instance.startSilentAuth(this, ErrorHandlerHelper.REQUEST_CODE, { _, _ -> })
            }
        }
    }

    private fun setupView(token: String, isEmail: Boolean, target: String) {
        val tvMessageText =
            getString(if (isEmail) R.string.format_confirm_email else R.string.format_confirm_phone, target)
        tvMessage.text = tvMessageText

        // The watcher is kept in a field so that onDestroy can remove this same instance.
        codeTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                shouldEnableBtnConfirm()
            }
        }
        etCode.editText.addTextChangedListener(codeTextWatcher)

        btnConfirm.setOnClickListener {
            // Needs a stored auth header, because the !! throws on null. The sent code is the
            // token prefix followed by the typed text: token ab and input 1234 give ab1234, or
            // just 1234 when the token extra was missing.
            val header = authHeader()!!
            val code = "$token${etCode.editText.text}"
            if (isEmail) {
                confirmEmail(header, code, target, onSuccess)
            } else {
                confirmPhone(header, code, onSuccess)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirmation_code)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.title)?.text = getString(R.string.nav_account)

        service = getService(compositeDisposable)

        // A missing token falls back to empty. A missing target stays null in the field but
        // reaches setupView as empty, for the message and the recipient.
        val token: String = intent.getStringExtra(EXT_TOKEN) ?: ""
        isEmail = intent.getBooleanExtra(EXT_IS_EMAIL, false)
        target = intent.getStringExtra(EXT_TARGET)
        setupView(token, isEmail, target ?: "")
    }

    override fun onDestroy() {
        super.onDestroy()
        etCode.editText.removeTextChangedListener(codeTextWatcher)
    }


    fun showErrorDialog(msg: String?, action: (AlertDialog?) -> Unit) {
        val message = if (msg.isNullOrEmpty()) getString(R.string.dialog_message_connection) else msg
        val errorDialog =
            AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.dialog_title_connection)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_btn_ok) { _, _ -> action(dialog) }
                .setOnCancelListener { action(dialog) }
                .create()

        errorDialog.apply {
            setCancelable(true)
            setOnShowListener {
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(
                        this@ConfirmationCodeActivity,
                        R.color.colorAccent
                    )
                )
            }
        }

        // The field is assigned before show, so the OK button and the cancel listener pass this
        // dialog to action.
        dialog = errorDialog
        errorDialog.show()

        // The positive button is widened and centered only after show, once the dialog has built
        // its buttons. The cast expects that button to sit in a LinearLayout.
        val positiveButton = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
        val layoutParams = positiveButton?.layoutParams as LinearLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        positiveButton!!.layoutParams = layoutParams
    }

    private fun shouldEnableBtnConfirm() {
        // Any non-empty input enables the button, and clearing the field disables it again.
        val check = !etCode.editText.text.toString().isEmpty()
        btnConfirm.isEnabled = check
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    companion object {
        const val RESULT_LOGIN = "resultLogin"
        const val EXT_TOKEN = "extToken"
        const val EXT_IS_EMAIL = "extIsEmail"
        const val EXT_TARGET = "extTarget"
    }
}
