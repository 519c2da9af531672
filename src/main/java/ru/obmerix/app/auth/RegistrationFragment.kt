/*
 * Runs the account registration screen, which collects an email, a phone, a password and spam
 * consent, then posts them through the auth service. The phone helper and service are built in
 * onViewCreated, before onStart calls setupView, which relies on them. Password watchers are
 * attached on each start and removed on each stop. On success the container is replaced by
 * AuthFragment, which receives the same arguments. On failure, a 403 or API error code 10 starts
 * silent auth, and any other error shows a dialog whose action retries the request.
 */
package ru.obmerix.app.auth

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup


import kotlinx.android.synthetic.main.fragment_registration.*

import ru.obmerix.app.R
import ru.obmerix.app.auth.model.CreateAccountBody
import ru.obmerix.app.auth.model.CreateAccountResponse
import ru.obmerix.app.auth.service.AuthApiInterface
import ru.obmerix.app.auth.service.AuthService
import ru.obmerix.app.auth.service.AuthServiceInterface
import ru.obmerix.app.common.CometaErrorA
import ru.obmerix.app.common.EtPhoneHelper
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.common.base.BaseFragment
import ru.obmerix.app.common.base.SimpleTextWatcher
import ru.obmerix.app.info.WebViewFragment
import ru.obmerix.app.main.Section
import ru.obmerix.app.utils.getLocale
import ru.obmerix.app.utils.getVisibility
import ru.obmerix.app.utils.checkUpperLowerCase
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.setTitle
import ru.obmerix.app.utils.showErrorDialog
import ru.obmerix.app.utils.showProgressInActivity

import androidx.core.content.res.ResourcesCompat
import io.reactivex.disposables.CompositeDisposable
import ru.obmerix.app.common.api.ServerAddress

/**
 * Creates a Retrofit proxy for AuthApiInterface and wraps it in AuthService, handing over the
 * caller's CompositeDisposable.
 */
fun Context.getAuthService(compositeDisposable: CompositeDisposable):
        AuthServiceInterface =
    RetrofitManager.createService(this, AuthApiInterface::class.java).run {
        AuthService(this, compositeDisposable)
    }

class RegistrationFragment : BaseFragment() {
    private val TAG = RegistrationFragment::class.java.simpleName

    private lateinit var etPhoneHelper: EtPhoneHelper
    private var passwordTextWatcher: SimpleTextWatcher? = null
    private var passwordRepeatTextWatcher: SimpleTextWatcher? = null

    private lateinit var service: AuthServiceInterface

    /**
     * Set once the repeat field reaches the password's length and never reset. It keeps the
     * mismatch label hidden and the repeat watcher silent while the user is still typing the
     * repeat.
     */
    private var shouldShowPassMismatch = false
    lateinit var nextFragment: Section

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_registration, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        etPhoneHelper.clear()
    }

    override fun onStart() {
        super.onStart()
        setupView()
    }

    override fun onStop() {
        super.onStop()
        etPassword.removeTextChangedListener(passwordTextWatcher)
        etPasswordRepeat.removeTextChangedListener(passwordRepeatTextWatcher)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.nav_account)
        // Bundle.getInt yields 0 for a missing key, so absent arguments pick the first Section. A
        // stored ordinal of 2 picks Section.values()[2].
        nextFragment = Section.values()[arguments?.getInt(ARG_PARAM_TYPE) ?: 0]
        service = activity!!.getAuthService(compositeDisposable)
        etPhoneHelper = EtPhoneHelper(activity!!, etPhone, compositeDisposable)
        etPhoneHelper.fetchPhoneMask()
    }

     /**
      * The failure branch runs only while the fragment still has an activity, so a late error
      * after detaching is dropped.
      */
     fun createAccount(
        body: CreateAccountBody,
        onSuccess: (CreateAccountResponse) -> Unit
    ) {
        service.createAccount(body, onSuccess) { error ->
            activity?.run {
                val instance = ErrorHandlerHelper.instance
                hideProgress()

                val apiError = (error as RetrofitException).getErrorBodyAs(CometaErrorA::class.java)

                // Either a 403 status or an API errorCode of 10 routes to silent auth; apiError
                // may be null, in which case only the status decides.
                if (error.response?.code() == 403 || apiError?.errorCode == 10) {
                    instance.startSilentAuth(this, ErrorHandlerHelper.REQUEST_CODE, ::onSilentAuthResult)
                } else {
                    // The dialog's retry calls createAccount again with the same body and success
                    // callback.
                    this@RegistrationFragment.showErrorDialog(apiError?.message) {
                        createAccount(body, onSuccess)
                    }
                    error.printStackTrace()
                }
            }
        }
    }

    // The silent auth result needs no handling here
    private fun onSilentAuthResult(code: Int, auth: String) {

    }
    private fun setupView() {
        btnRegistration.setOnClickListener {
            // Rebuilt from the current field values on every click; the mobile value comes from
            // the phone helper, not the raw text.
            val body = CreateAccountBody(
                login = etEmail.editText.text.toString(),
                mobile = etPhoneHelper.extractedNumber,
                password = etPassword.text.toString(),
                spamAllowed = checkSpam.isChecked
            )
            showProgress()
            createAccount(body) {
                hideProgress()
                log("registration successful, response: $it")

                // The replacement adds no back-stack entry, and it forwards this fragment's
                // arguments, which still hold the section ordinal.
                fragmentManager?.beginTransaction()
                    ?.replace(R.id.container,
                        AuthFragment.newInstance(
                            nextFragment,
                            arguments
                        )
                    )
                    ?.commit()
            }
        }
        btnSpam.text = getBtnSpamText()
        btnSpam.setOnClickListener {
            // The %1s in the template is filled with the current locale. The page is put on the
            // back stack, so Back returns to this form.
            fragmentManager?.beginTransaction()
                ?.replace(R.id.container, WebViewFragment.newInstance(
                    ServerAddress.of("https://api.courier.example/mobi-app/spam_%1s.html").format(
                        getLocale()
                    ), getString(R.string.title_rules)
                ))
                ?.addToBackStack(null)
                ?.commit()
        }

        setupEtPassword()

        etPhoneHelper.setupEtPhone(activity!!, etPhone)

        checkSpam.typeface = ResourcesCompat.getFont(activity!!, R.font.exo2_regular)
    }

    private fun getBtnSpamText(): CharSequence {
        return SpannableString(getString(R.string.btn_spam)).apply {
            // The underline spans the whole label, from 0 to length.
            setSpan(UnderlineSpan(), 0, length, 0)
        }
    }

    private fun setupEtPassword() {
        passwordTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The three indicators appear when the first character is typed. Nothing here
                // hides them again.
                if (s.length == 1) {
                    arrayOf(ivPassLength, ivPassCharacters, ivPassNumbers).forEach {
                        it.visibility = View.VISIBLE
                    }
                }
                shouldEnableRegistrationButton()
            }
        }

        passwordRepeatTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // For example, with a password of 8 characters, a repeat of 3 characters changes
                // nothing. At 8 characters the flag is set and the button check runs, and from
                // then on every edit is checked.
                if (s.length == etPassword.text.length) {
                    shouldShowPassMismatch = true
                }
                if (shouldShowPassMismatch) {
                    shouldEnableRegistrationButton()
                }
            }
        }

        etPassword.run {
            addTextChangedListener(passwordTextWatcher)

            // The rule checklist is shown only while the password field has focus.
            setOnFocusChangeListener { _, isFocused -> validatorView.visibility = getVisibility(isFocused) }
        }
        etPasswordRepeat.addTextChangedListener(passwordRepeatTextWatcher)
    }

    private fun shouldEnableRegistrationButton() {
        // The button is enabled only when the password meets all three rules and both fields are
        // equal. Its label switches between the fill-fields prompt and the register text.
        val enabled = isValidPassword() && arePasswordsMatch()
        with (btnRegistration) {
            isEnabled = enabled

            if (!enabled) {
                text =
                    getString(R.string.btn_fill_fields)
            } else {
                text =
                    getString(R.string.btn_registration)
            }
        }
    }

    /**
     * Besides returning the result, this ticks each indicator. For example, "Password1" has 9
     * characters and contains a digit; the mixed-case check is left to checkUpperLowerCase.
     */
    private fun isValidPassword(): Boolean {
        val pass = etPassword.text
        val passLen = pass.length >= 8
        val matchChars = pass.checkUpperLowerCase()
        val matchDigits = pass.matches(Regex(".*\\d+.*"))

        ivPassLength.setChecked(passLen)
        ivPassCharacters.setChecked(matchChars)
        ivPassNumbers.setChecked(matchDigits)

        return passLen && matchChars && matchDigits
    }

    private fun arePasswordsMatch(): Boolean {
        // Two empty fields count as matching. The mismatch label only shows after
        // shouldShowPassMismatch is set, but the returned result ignores that flag.
        val passwordMismatch =
            etPassword.text.toString() != etPasswordRepeat.text.toString()
        val showPassMismatch =
            passwordMismatch && shouldShowPassMismatch
        passMismatch.visibility = getVisibility(showPassMismatch)
        return !passwordMismatch
    }

    override val _tag: String get() = TAG

    companion object {
        const val ARG_PARAM_TYPE = "paramType"

        fun newInstance(
            nextFragment: Section,
            arguments: Bundle? = null
        ) = RegistrationFragment().apply {
            // When a Bundle is passed, it is reused as-is, so the ordinal is written into the
            // caller's own Bundle.
            this.arguments = arguments ?: Bundle()
            this.arguments?.putInt(ARG_PARAM_TYPE, nextFragment.ordinal)
        }
    }

    override fun hideProgress() = hideProgressInActivity()

    override fun showProgress() = showProgressInActivity()
}
