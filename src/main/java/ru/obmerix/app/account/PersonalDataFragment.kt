/*
 * Shows and edits the signed-in user's account: login email, mobile number, marketing-mail consent
 * and a new password. onViewCreated builds the account service and phone helper, wires listeners
 * in setupView, then loads the account, whose response is kept in accountResponse and compared
 * against the inputs to decide which confirm actions and save buttons appear. Email and phone
 * changes go to the server for a confirmation token and open ConfirmationCodeActivity. Its result
 * reloads the account. Every network call shares one error path: a 403 or error code 10 triggers
 * silent re-authorization and a retry, and any other error shows a dialog that retries.
 */
package ru.obmerix.app.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_personal_data.*

import androidx.core.content.res.ResourcesCompat

import io.reactivex.disposables.CompositeDisposable

import ru.obmerix.app.R
import ru.obmerix.app.account.model.AccountResponse
import ru.obmerix.app.account.model.EditAccountBody
import ru.obmerix.app.account.service.AccountApiInterface
import ru.obmerix.app.account.service.AccountService
import ru.obmerix.app.account.service.AccountServiceInterface
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.CometaErrorA
import ru.obmerix.app.common.EtPhoneHelper
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.common.base.BaseFragment
import ru.obmerix.app.common.base.SimpleTextWatcher
import ru.obmerix.app.info.WebViewFragment
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.main.model.ConfirmationResponse
import ru.obmerix.app.utils.Account
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.getAccount
import ru.obmerix.app.utils.saveAccount
import ru.obmerix.app.utils.getVisibility
import ru.obmerix.app.utils.checkUpperLowerCase
import ru.obmerix.app.utils.getLocale
import ru.obmerix.app.utils.hideKeyboard
import ru.obmerix.app.utils.setTitle
import ru.obmerix.app.utils.showErrorDialog
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.showProgressInActivity
import ru.obmerix.app.view.CometaEditText
import io.reactivex.functions.Action
import ru.obmerix.app.common.api.ServerAddress

/**
 * Must receive its views before any listener fires, because every handler reads the synthetic view
 * properties directly.
 */
class PersonalDataFragment : BaseFragment() {
    override val _tag: String = PersonalDataFragment::class.java.simpleName
    /**
     * Stays null until onViewCreated runs with an attached activity. Every call site uses ?. so
     * requests made before then are silently skipped.
     */
    private var service: AccountServiceInterface? = null
    /**
     * Created in onViewCreated before setupView, which passes the phone watcher into it.
     * onDestroyView calls clear() on it, so it must be initialized by then.
     */
    private lateinit var etPhoneHelper: EtPhoneHelper

    /**
     * Watchers are kept as fields so onDestroyView can detach the email and password ones from
     * views that outlive this view hierarchy.
     */
    private var emailTextWatcher: TextWatcher? = null
    private var phoneTextWatcher: TextWatcher? = null
    private var passwordTextWatcher: TextWatcher? = null
    /**
     * Request code that onActivityResult matches to tell a finished confirmation apart from other
     * results.
     */
    private val rcConfirmation = 423

    /**
     * Last account state received from the server. It is the baseline for deciding whether fields,
     * the spam checkbox or the password differ from what is saved.
     */
    private var accountResponse: AccountResponse? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_personal_data, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches helpers and listeners so text changes after the view is torn down don't reach
        // handlers that use destroyed views.
        etPhoneHelper.clear()
        etEmail.editText.removeTextChangedListener(emailTextWatcher)
        etPassword.editText.removeTextChangedListener(passwordTextWatcher)
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.nav_account)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: setupView needs etPhoneHelper, and obtainAccount runs last so the
        // watchers are already attached when setupAccount fills the fields.
        activity?.let {
            service = it.getService(compositeDisposable)
            etPhoneHelper = EtPhoneHelper(it, etPhone, compositeDisposable)

            etPhoneHelper.fetchPhoneMask()

            setupView()
            obtainAccount()
        }
    }

    override fun showProgress() {
        showProgressInActivity()
    }

    override fun hideProgress() {
        hideProgressInActivity()
    }

    /**
     * The progress indicator is shown before the request and hidden only in the success callback
     * or by the error handler in fetchAccount.
     */
    private fun obtainAccount() {
        showProgress()
        activity?.let {
            it.authHeader()?.let { auth ->
                fetchAccount(auth) { accountResponse ->
                    this.accountResponse = accountResponse
                    hideProgress()
                    setupAccount(accountResponse)
                }
            }
        }
    }

    /**
     * Sends the edited email for confirmation and opens the code screen with the returned token.
     * An invalid address only marks the field with an error and sends no request.
     */
    internal fun confirmEmail() {
        log("confirmEmail clicked")
        if (isEmailValid()) {
            activity?.let {
                it.authHeader()?.let { auth ->
                    val email = etEmail.editText.text.toString()
                    saveEmail(auth, email) { response ->
                        hideProgress()
                        startConfirmation(response.token, true, email)
                    }
                }
            }
        } else {
            etEmail.setError(getString(R.string.error_invalid_email))
        }
    }

    /**
     * Like confirmEmail, but for the phone number taken from the phone helper's mask.
     */
    internal fun confirmPhone() {
        log("confirmPhone clicked")
        if (isPhoneValid()) {
            activity?.let {
                it.authHeader()?.let { auth ->
                    val number = etPhoneHelper.extractedNumber!!
                    savePhone(auth, number) { response ->
                        hideProgress()
                        startConfirmation(response.token, false, number)
                    }
                }
            }
        } else {
            etPhone.setError(getString(R.string.error_invalid_phone))
        }
    }

    /**
     * Underlines the whole button label so it reads like a link.
     */
    private fun getBtnSpamText(): CharSequence {
        val sText = SpannableString(getString(R.string.btn_spam))
        sText.setSpan(UnderlineSpan(), 0, sText.length, 0)
        return sText
    }

    /**
     * Returns null when nothing needs saving: the password is empty and the checkbox matches the
     * saved spamAllowed. saveAccount treats null as a no-op. With no loaded response, a body is
     * always built.
     */
    private fun getEditBody(): EditAccountBody? {
        val password = etPassword.editText.text.toString()
        val checkSpamChecked = checkSpam.isChecked
        val emptyPass = password == ""
        if (emptyPass && accountResponse != null && checkSpamChecked == accountResponse!!.spamAllowed) {
            return null
        }

        return EditAccountBody().apply {
            // An empty password is left out so the server keeps the current one, while the spam
            // flag is always sent.
            if (password.isNotEmpty()) {
                newPassword = password
            }
            newSpamAllowed = checkSpam.isChecked
        }
    }

    /**
     * Copies server state into the form. It is also used by Cancel to discard edits.
     */
    private fun setupAccount(response: AccountResponse) {
        accountEmail = response.login

        etEmail?.editText?.text = SpannableStringBuilder(response.login)
        etPhoneHelper.setNumber(response.mobile)

        // A null spamAllowed leaves the box unchecked.
        checkSpam.isChecked = response.spamAllowed == true

        // A confirm action appears only when the server explicitly reports false. Null or true
        // clears the action.
        if (response.emailConfirmed == false) {
            etEmail.setAction(getString(R.string.confirm_email), action = { confirmEmail() })
        } else {
            etEmail.setAction()
        }

        // A phone action also needs a stored number, so an empty mobile never offers confirmation.
        if (response.mobileConfirmed == false && !response.mobile.isNullOrEmpty()) {
            etPhone.setAction(getString(R.string.confirm_phone), action = { confirmPhone() })
        } else {
            etPhone.setAction()
        }

    }

    /**
     * Wires all listeners. The email and phone watchers toggle each field's confirm action, and
     * the password watcher and checkbox both recompute the save bar and password hints.
     */
    private fun setupView() {
        emailTextWatcher = createTextWatcher { handleField(it, accountResponse?.login, etEmail, R.string.confirm_email) { confirmEmail() } }
        phoneTextWatcher = createTextWatcher { handleField(it, accountResponse?.mobile, etPhone, R.string.confirm_phone) { confirmPhone() } }
        passwordTextWatcher = createTextWatcher { handlePasswordAndSpam() }

        etPhoneHelper.setupEtPhone(activity!!, etPhone, phoneTextWatcher)
        etEmail.editText.addTextChangedListener(emailTextWatcher)
        etPassword.editText.addTextChangedListener(passwordTextWatcher)
        checkSpam.setOnCheckedChangeListener { _, _ -> handlePasswordAndSpam() }
        // Cancel restores saved values, clears the password, and forces the save bar and
        // validators hidden by passing false instead of recomputing.
        btnCancel.setOnClickListener {
            accountResponse?.let { it1 -> setupAccount(it1) }
            etPassword.editText.setText(null)
            handlePasswordAndSpam(false)
        }
        btnSave.setOnClickListener { saveChanges() }
        btnSpam.text = getBtnSpamText()
        // Opens the localized rules page in a WebViewFragment inside R.id.container. The back
        // stack entry lets Back return here.
        btnSpam.setOnClickListener {
            fragmentManager?.beginTransaction()?.let {
                val url = String.format(ServerAddress.of("https://api.delivery-service.example/mobi-app/spam_%1s.html"), getLocale())
                val title = getString(R.string.title_rules)
                it.replace(R.id.container, WebViewFragment.newInstance(url, title))
                it.addToBackStack(null)
                it.commit()
            }
        }

        checkSpam.typeface = ResourcesCompat.getFont(activity!!, R.font.exo2_regular)
    }

    /**
     * The target and channel go along so the code screen knows what it is confirming. With
     * CLEAR_TOP and SINGLE_TOP, an existing instance in the task is reused and the activities
     * above it are removed.
     */
    private fun startConfirmation(token: String?, isEmail: Boolean, target: String?) {
        val intent = Intent(activity, ConfirmationCodeActivity::class.java)
        intent.putExtra(ConfirmationCodeActivity.EXT_TOKEN, token)
        intent.putExtra(ConfirmationCodeActivity.EXT_IS_EMAIL, isEmail)
        intent.putExtra(ConfirmationCodeActivity.EXT_TARGET, target)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(intent, rcConfirmation)
    }

    /**
     * Reacts only to a successful confirmation. Cancelled or other results leave the form
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == rcConfirmation && resultCode == Activity.RESULT_OK) {
            data?.apply {
                // A confirmed email can become the new login, so the stored credentials are
                // rewritten with it while the saved password is kept. A null extra returns before
                // the account is reloaded.
                if (hasExtra(ConfirmationCodeActivity.RESULT_LOGIN)) {
                    val newLogin = getStringExtra(ConfirmationCodeActivity.RESULT_LOGIN) ?: return
                    val mainActivity = activity as? MainActivity
                    val password = mainActivity?.getAccount()?.password
                    mainActivity?.saveAccount(newLogin, password)
                }
            }

            // Reloads from the server so the confirmed flags and action buttons reflect the new
            // state.
            obtainAccount()
        }
    }

    /**
     * Null means compute visibility from the current input. A Boolean forces both the save bar and
     * the password hints to that state.
     */
    private fun handlePasswordAndSpam(successValidation: Boolean? = null) {
        handleSavePasswordBtns(successValidation)
        handlePassValidation(successValidation)
    }

    private fun handlePassValidation(successValidation: Boolean?) {
        // The hints show while any password is typed. For example, "abc" shows them and an empty
        // field hides them.
        val show = successValidation ?: etPassword.editText.text.isNotEmpty()
        listOf(ivPassLength, ivPassCharacters, ivPassNumbers, validatorView)
                .forEach { it.visibility = getVisibility(show) }
    }

    private fun handleSavePasswordBtns(successValidation: Boolean?) {
        val accountResponse = accountResponse
        // The save bar appears when no account is loaded, the checkbox differs from the saved
        // value, or a password is typed.
        val show = successValidation ?: (accountResponse == null
                || accountResponse.spamAllowed != checkSpam.isChecked
                || etPassword.editText.text.isNotEmpty())

        btnsSaveChanges.visibility = getVisibility(show)
        // Save stays enabled with a valid password or an empty one, and is disabled only for a
        // non-empty invalid password. isValidPassword is called even when the field is empty, so
        // the check icons refresh every time.
        btnSave.isEnabled = if (!isValidPassword()) etPassword.editText.text.isEmpty() else true
    }

    /**
     * Set on every setupAccount call. It is not read anywhere in the code shown here.
     */
    private lateinit var accountEmail: String

    /**
     * Spaces are removed before comparing, so a formatted "900 123 45 67" matches a saved
     * "9001234567". Empty or unchanged input removes the action, and anything else offers the
     * confirm button with the given callback.
     */
    private fun handleField(editable: Editable?,
                            data: String?,
                            editText: CometaEditText,
                            actionBtnTitle: Int,
                            actionCallback: (() -> Unit)) {
        val text = editable?.toString()?.replace(" ", "")
        val empty = editable.isNullOrEmpty()
        if (empty || text == data) {
            editText.setAction()
        } else {
            editText.setAction(getString(actionBtnTitle), action = actionCallback)
        }
    }

    /**
     * A null body means no changes, so it returns before any progress or request.
     */
    internal fun saveAccount(auth: String,
                             body: EditAccountBody?,
                             onSuccess: Action) {
        if (body == null) return
        showProgress()
        service?.editAccount(auth, body, onSuccess, onError@{ error ->
            val cb: (Int, String) -> Unit = { _, auth -> saveAccount(auth, body, onSuccess) }
            activity?.let {
                hideProgress()
                // Assumes the service always reports a RetrofitException. Any other type throws a
                // ClassCastException here.
                val e = error as RetrofitException
                val serverError = e.getErrorBodyAs(CometaErrorA::class.java)
                // 403 or server error code 10: re-authorize silently, then retry with the new header
                if (e.response?.code() == 403 || serverError?.errorCode == 10) {
                    ErrorHandlerHelper.instance.startSilentAuth(it, ErrorHandlerHelper.REQUEST_CODE, cb)
                    return@onError
                }
                // For other failures, the dialog's retry repeats the same request with the
                // original header.
                showErrorDialog(serverError?.message) {
                    saveAccount(auth, body, onSuccess)
                }
                error.printStackTrace()
            }
        })
    }

    /**
     * Requests an email confirmation for newEmail. On success, onSuccess gets the token response.
     * Errors follow the same re-auth or dialog path as saveAccount.
     */
    internal fun saveEmail(auth: String,
                           newEmail: String,
                           onSuccess: (ConfirmationResponse) -> Unit) {
        showProgress()
        activity?.hideKeyboard()
        service?.requestEmailConfirmation(auth, newEmail, onSuccess) { error ->
            val cb: (Int, String) -> Unit = { _, newAuth -> saveEmail(newAuth, newEmail, onSuccess) }
            activity?.let {
                hideProgress()
                val e = error as RetrofitException
                val serverError = e.getErrorBodyAs(CometaErrorA::class.java)
                // 403 or server error code 10: re-authorize silently, then retry with the new header
                if (e.response?.code() == 403 || serverError?.errorCode == 10) {
                    ErrorHandlerHelper.instance.startSilentAuth(it, ErrorHandlerHelper.REQUEST_CODE, cb)
                    return@let
                }
                showErrorDialog(serverError?.message) {
                    saveEmail(auth, newEmail, onSuccess)
                }
                error.printStackTrace()
            }
        }
    }

    /**
     * Same flow as saveEmail, but for the mobile number.
     */
    internal fun savePhone(auth: String,
                           newMobile: String,
                           onSuccess: (ConfirmationResponse) -> Unit) {
        showProgress()
        activity?.hideKeyboard()
        service?.requestPhoneConfirmation(auth, newMobile, onSuccess) { error ->
            val cb: (Int, String) -> Unit = { _, newAuth -> savePhone(newAuth, newMobile, onSuccess) }
            activity?.let {
                hideProgress()
                val e = error as RetrofitException
                val serverError = e.getErrorBodyAs(CometaErrorA::class.java)
                // 403 or server error code 10: re-authorize silently, then retry with the new header
                if (e.response?.code() == 403 || serverError?.errorCode == 10) {
                    ErrorHandlerHelper.instance.startSilentAuth(it, ErrorHandlerHelper.REQUEST_CODE, cb)
                    return@let
                }
                showErrorDialog(serverError?.message) {
                    savePhone(auth, newMobile, onSuccess)
                }
                error.printStackTrace()
            }
        }
    }

    /**
     * Builds the change body and, after a successful save, hides the save bar and updates the
     * local baseline.
     */
    private fun saveChanges() {
        activity?.hideKeyboard()
        activity?.let {
            it.authHeader()?.let { auth ->
                val body = getEditBody()
                saveAccount(auth, body) {
                    hideProgress()
                    handlePasswordAndSpam(false)

                    // Updating the cached flag makes later checkbox comparisons treat the saved
                    // value as unchanged.
                    accountResponse?.spamAllowed = checkSpam.isChecked
                    val password = etPassword.editText.text
                    // The stored credentials get the new password so later sign-ins use it. The
                    // login is kept as is.
                    if (password.isNotEmpty()) {
                        activity?.let { ctx ->
                            val account = ctx.getAccount()
                            ctx.saveAccount(Account(account.login, etPassword.editText.text.toString()))
                        }
                    }
                }
            }
        }

    }

    /**
     * Loads the account. On 403 or error code 10, it re-authorizes and calls itself again with the
     * refreshed header.
     */
    internal fun fetchAccount(auth: String,
                              onSuccess: (AccountResponse) -> Unit) {
        service?.fetchAccount(auth, onSuccess) { error ->
            val cb: (Int, String) -> Unit = { _, newAuth -> fetchAccount(newAuth, onSuccess) }
            activity?.let {
                hideProgress()
                val e = error as RetrofitException
                val serverError = e.getErrorBodyAs(CometaErrorA::class.java)
                // 403 or server error code 10: re-authorize silently, then retry with the new header
                if (e.response?.code() == 403 || serverError?.errorCode == 10) {
                    ErrorHandlerHelper.instance.startSilentAuth(it, ErrorHandlerHelper.REQUEST_CODE, cb)
                    return@let
                }
                showErrorDialog(serverError?.message) {
                    fetchAccount(auth, onSuccess)
                }
                error.printStackTrace()
            }
        }
    }

    /**
     * Wraps a lambda as a watcher that acts only after the text has changed.
     */
    private fun createTextWatcher(onAfterChanged: (Editable) -> Unit): TextWatcher {
        return object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                onAfterChanged(s)
            }
        }
    }

    private fun isEmailValid(): Boolean {
        return !TextUtils.isEmpty(etEmail.editText.text)
                && Patterns.EMAIL_ADDRESS.matcher(etEmail.editText.text).matches()
    }

    /**
     * Phone validity depends only on whether the helper's input mask is fully filled.
     */
    private fun isPhoneValid(): Boolean {
        return etPhoneHelper.isMaskFilled()
    }

    /**
     * Updates the three check icons as a side effect and returns true only if all pass. For
     * example, "Abcdefg1" has 8 characters, one digit and mixed case if checkUpperLowerCase
     * accepts it. The regex needs at least one digit anywhere.
     */
    private fun isValidPassword(): Boolean {
        val password = etPassword.editText.text
        val containsLetterLength = password.length >= 8
        val containsLetterUpperLowerCase = password.checkUpperLowerCase()
        val containsLetterDigit = password.matches(Regex(".*\\d+.*"))

        ivPassLength.isChecked = containsLetterLength
        ivPassCharacters.isChecked = containsLetterUpperLowerCase
        ivPassNumbers.isChecked = containsLetterDigit

        return containsLetterLength && containsLetterUpperLowerCase && containsLetterDigit
    }

    companion object {
        const val ARG_PARAM_STRING = "paramString"
        const val ARG_PARAM_INT = "paramInt"

        /**
         * Stores both values in the arguments bundle under the ARG_ keys. No code here reads them
         * back.
         */
        fun newInstance(paramString: String, paramInt: Int): PersonalDataFragment {
            val fragment = PersonalDataFragment()
            val args = Bundle()
            args.putString(ARG_PARAM_STRING, paramString)
            args.putInt(ARG_PARAM_INT, paramInt)
            fragment.arguments = args
            return fragment
        }
    }

}

/**
 * Builds the Retrofit API for this context and wraps it in AccountService. Sharing the caller's
 * CompositeDisposable ties the requests' subscriptions to that owner's lifecycle.
 */
fun Context.getService(compositeDisposable: CompositeDisposable): AccountServiceInterface {
    val apiInterface = RetrofitManager.createService(this, AccountApiInterface::class.java)
    return AccountService(apiInterface, compositeDisposable)
}
