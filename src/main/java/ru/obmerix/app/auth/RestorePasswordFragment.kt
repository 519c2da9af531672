/*
 * Lets a user request password recovery by e-mail. The restore button is enabled only while the
 * e-mail field matches the platform e-mail pattern. Tapping it hides the keyboard, shows the
 * activity's progress indicator and asks the auth service to start recovery. On success a
 * congratulation dialog appears and its OK button pops the back stack. On failure the progress is
 * hidden and either a silent re-authentication starts or an error dialog offers to retry the same
 * request.
 */
package ru.obmerix.app.auth

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import ru.obmerix.app.R
import ru.obmerix.app.auth.service.AuthServiceInterface
import ru.obmerix.app.common.CometaErrorB
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.base.BaseFragment
import ru.obmerix.app.common.base.SimpleTextWatcher
import ru.obmerix.app.utils.hideKeyboard
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.showErrorDialog
import ru.obmerix.app.utils.showProgressInActivity
import ru.obmerix.app.view.CometaEditText
import io.reactivex.functions.Action

class RestorePasswordFragment : BaseFragment() {

    override val _tag = RestorePasswordFragment::class.java.simpleName

    private var service: AuthServiceInterface? = null

    /**
     * The e-mail is read from the field, not from the clicked view passed in; the progress shown
     * here is hidden by the success callback or by the error handler in initiatePasswordRecovery.
     */
    private fun restorePassword(view: View) {
        val email = requireView().findViewById<CometaEditText>(R.id.etEmail).editText.text.toString()

        activity?.hideKeyboard()
        showProgress()
        initiatePasswordRecovery(email) {
            hideProgress()
            // If the fragment has no activity the message becomes an empty string, and showDialog
            // then returns without showing anything.
            showDialog(activity?.getString(R.string.message_restore_password) ?: "") {
                fragmentManager?.popBackStack()
            }
        }
    }

    private fun setupView() {
        requireView().findViewById<AppCompatButton>(R.id.btnRestorePassword).setOnClickListener { restorePassword(it) }
        // Validation runs after each edit, so the button state follows the current text; until the
        // first edit the button keeps whatever state the layout gives it.
        requireView().findViewById<CometaEditText>(R.id.etEmail).editText.addTextChangedListener(createTextWatcher(this::validateEmail))
    }

    private fun showDialog(text: String, okAction: () -> Unit) {
        val context = activity ?: return
        AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(R.string.dialog_title_congrats)
                .setMessage(text)
                .setPositiveButton(R.string.dialog_btn_ok) { _, _ ->
                    okAction.invoke()
                }
                .create()
                .apply {
                    // The colour is set in the show listener because the positive button is only
                    // available once the dialog is shown.
                    setOnShowListener {
                        val button = getButton(DialogInterface.BUTTON_POSITIVE)
                        button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    }
                }.show()
    }

    override fun hideProgress() {
        hideProgressInActivity()
    }

    override fun showProgress() {
        showProgressInActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_restore_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The service is assigned before setupView attaches listeners, so a click can only arrive
        // after this assignment.
        service = activity?.getAuthService(compositeDisposable)

        setupView()
    }

    private fun initiatePasswordRecovery(email: String, onSuccess: Action) {
        service?.initiatePasswordRecovery(email, onSuccess, { error ->
            val currentActivity = activity ?: return@initiatePasswordRecovery
            // The error lambda returns early when the fragment has no activity, so nothing is
            // hidden or shown for a detached fragment.
            val errorHandler = ErrorHandlerHelper.instance
            hideProgress()
            val retrofitException = error as RetrofitException
            val body = retrofitException.getErrorBodyAs(CometaErrorB::class.java)

            // Either check alone chooses silent auth: a 500 response whose body has errorCode 10
            // goes here, while a 500 with errorCode 3 shows the error dialog.
            if (retrofitException.response?.code() == 403 || body?.errorCode == 10) {
                errorHandler.startSilentAuth(currentActivity, ErrorHandlerHelper.REQUEST_CODE) { _, _ -> }
            } else {
                // The retry repeats the request with the same e-mail and onSuccess, so a
                // successful retry still reaches the congratulation dialog.
                showErrorDialog(body?.message) { initiatePasswordRecovery(email, onSuccess) }
                error.printStackTrace()
            }
        })
    }

    private fun validateEmail(s: Editable) {
        requireView().findViewById<AppCompatButton>(R.id.btnRestorePassword).isEnabled = Patterns.EMAIL_ADDRESS.matcher(s).matches()
    }

    /**
     * Wraps a plain lambda in a SimpleTextWatcher so callers supply only the after-change handler,
     * invoked after the superclass method.
     */
    private fun createTextWatcher(afterTextChanged: (Editable) -> Unit): TextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)

            afterTextChanged.invoke(s)
        }
    }

}
