/*
 * Signs a user in, either with a login and password sent as an HTTP Basic header or through an
 * external account whose token is exchanged and then used to log in or to link the account. The
 * Section passed to newInstance is stored as its ordinal in the arguments. After a successful
 * login it decides whether the host activity is notified or the next screen replaces this one in
 * R.id.container. Each network call goes through the shared service and shows the activity's
 * progress first. On error it hides progress and offers a dialog whose retry repeats the same call
 * with the same arguments.
 */
package ru.obmerix.app.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import kotlinx.android.synthetic.main.fragment_auth.*

import ru.obmerix.app.R

import ru.obmerix.app.auth.model.ExtAuthBody
import ru.obmerix.app.auth.model.ExtAuthResponse
import ru.obmerix.app.auth.model.LinkExtUserBody
import ru.obmerix.app.auth.model.LinkExtUserResponse
import ru.obmerix.app.auth.model.LoginUserResponse
import ru.obmerix.app.auth.service.AuthServiceInterface
import ru.obmerix.app.common.CometaErrorA
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.base.BaseFragment
import ru.obmerix.app.common.base.SimpleTextWatcher
import ru.obmerix.app.main.Section
import ru.obmerix.app.main.obtainNextFragment
import ru.obmerix.app.main.saveAccount
import ru.obmerix.app.utils.hideKeyboard
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.saveDateExpire
import ru.obmerix.app.utils.saveEmail
import ru.obmerix.app.utils.savePhone
import ru.obmerix.app.utils.setTitle
import ru.obmerix.app.utils.showDialog
import ru.obmerix.app.utils.showErrorDialog
import ru.obmerix.app.utils.showProgressInActivity

class AuthFragment : BaseFragment() {
    override val _tag: String get() = TAG
    companion object {
        const val ARG_PARAM_TYPE = "paramType"

        /**
         * The given bundle becomes the arguments, so its other keys pass on to
         * RegistrationFragment and to the next fragment. Only ARG_PARAM_TYPE is added, and it
         * holds the Section ordinal, so reordering Section entries changes which section a stored
         * argument selects.
         */
        fun newInstance(nextFragment: Section, bundle: Bundle? = null) =
            AuthFragment().apply {
                arguments = (bundle ?: Bundle()).apply {
                    putInt(ARG_PARAM_TYPE, nextFragment.ordinal)
                }
            }
    }

    private val TAG = AuthFragment::class.java.simpleName
    private var textWatcher: TextWatcher? = null;
    private lateinit var nextFragment: Section
    private lateinit var service : AuthServiceInterface

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.nav_account)
        // Missing arguments give ordinal 0, the first Section, and Bundle.getInt also returns 0
        // when the key is absent from a present bundle.
        val ordinal = arguments?.getInt(ARG_PARAM_TYPE) ?: 0
        nextFragment = Section.values()[ordinal]

        // The service is built from the activity and the fragment's compositeDisposable and must
        // exist before any network method below runs. activity!! throws if the fragment is
        // detached.
        service = activity!!.getAuthService(compositeDisposable)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auth, container, false)
    }

    /**
     * Runs on every onStart, so the listeners are set again and a new watcher is created each
     * time. onStop removes the current watcher, so the fields do not collect several of them.
     */
    private fun setupView() {
        btnAuth.setOnClickListener {
            val login = etEmail.editText.text.toString()
            val pass = etPassword.editText.text.toString()
            commonLogin(login, pass)
        }
        btnRegistration.setOnClickListener {
            fragmentManager?.let {
                // The current arguments, including the Section ordinal, go to registration so it
                // can continue to the same next screen.
                it.beginTransaction().replace(R.id.container, RegistrationFragment.newInstance(nextFragment, arguments))
                        .addToBackStack(null).commit()
            }
        }
        btnRestorePassword.setOnClickListener {
            fragmentManager?.let {
                it.beginTransaction().replace(R.id.container, RestorePasswordFragment())
                        .addToBackStack(null).commit()
            }
        }
        textWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                shouldEnableAuthBtn()
            }
        }
        etEmail.editText.addTextChangedListener(textWatcher)
        etPassword.editText.addTextChangedListener(textWatcher)
    }

    private fun shouldEnableAuthBtn() {
        // Each field needs at least one character, and whitespace counts, so a single space in
        // each field enables the button.
        val enabled = etEmail.editText.text.length > 0 && etPassword.editText.text.length > 0
        btnAuth.isEnabled = enabled
        if (enabled) {
            btnAuth.text = getString(R.string.btn_auth)
        } else {
            btnAuth.text = getString(R.string.btn_fill_fields)
        }
    }

    override fun onStart() {
        super.onStart()
        setupView()
    }

    override fun onStop() {
        super.onStop()
        etEmail.editText.removeTextChangedListener(textWatcher)
        etPassword.editText.removeTextChangedListener(textWatcher)
    }

    private fun authHeader(login: String, pass: String) : String {
        val credentials = "$login:$pass"
        val bytes = credentials.toByteArray()
        log("authHeader, login: $login")
        // NO_WRAP keeps the header on one line; Basic auth takes the standard alphabet. For
        // example, "a:b" encodes to "YTpi", giving "Basic YTpi".
        return "Basic ${Base64.encodeToString(bytes, Base64.NO_WRAP)}"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the email-entry result is consumed here. Any other request code, or a result that
        // is not OK, falls through to the base handling.
        if (!checkResultEnterEmail(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
    }

    private fun checkResultEnterEmail(requestCode: Int, resultCode: Int, data : Intent?) : Boolean {
        // The request code is the one doLinkExtUser uses. A successful result without the
        // ARG_PARAM_RESPONSE extra throws on the !!.
        if (requestCode == EnterEmailActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val response : LinkExtUserResponse = data?.getParcelableExtra<LinkExtUserResponse>(EnterEmailActivity.ARG_PARAM_RESPONSE)!!
            handleExternalUserResponse(response)
            return true
        }
        return false
    }

    internal fun commonLogin(login: String, pass: String) {
        activity?.hideKeyboard()
        showProgress()
        loginUser(authHeader(login, pass)) { response : LoginUserResponse ->
            log("loginUser, response: $response")
            hideProgress()
            // The email and phone come from the server response, while saveAccount keeps the login
            // and password exactly as entered.
            activity?.saveEmail(response.login)
            activity?.savePhone(response.mobile)
            saveAccount(login, pass)
            // Back-stack entries down to and including the one named registration are removed, so
            // Back does not return into registration after login. If no entry has that name,
            // nothing is popped.
            fragmentManager?.popBackStack("registration", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // For Section.OnResult the activity is notified instead of navigating, and nothing
            // happens if it does not implement OnResultReadyListener.
            if (nextFragment == Section.OnResult) (activity as? OnResultReadyListener)?.onResultReady()
            else fragmentManager?.let {
                it.beginTransaction().replace(R.id.container, activity!!.obtainNextFragment(nextFragment, arguments))
                        .addToBackStack(null).commit()
            }
        }
    }

    private fun doExtAuth( extUid: String, extToken: String, prefix: String, uid: String ) {
        val extAuthBody = ExtAuthBody(extUid, extToken, null)
        extAuth(extAuthBody) { response: ExtAuthResponse ->
            when (response.status) {
                0 -> {
                    // Prefix and uid are joined by two dollar signs, so prefix p and uid 42 give
                    // the login p$$42, and the response's aeToken is the password.
                    val login: String = prefix + "\$\$" + uid
                    val pass: String = response.aeToken
                    activity?.saveDateExpire(response.dateExpires)
                    commonLogin(login, pass)
                }
                1 -> doLinkExtUser(response)
            }
        }
    }

    internal fun doLinkExtUser(response: ExtAuthResponse) {
        // Each colon becomes one dollar sign, so a prefixedExtUid of p:42 gives the login p$42.
        val login: String = response.prefixedExtUid.replace(":", "$")
        val pass: String = response.aeToken
        val auth: String = authHeader(login, pass)
        // Without an email, the user is asked for one, and the result returns through
        // onActivityResult with EnterEmailActivity.REQUEST_CODE.
        if (response.email.isNullOrEmpty()) {
            val intent = Intent(activity, EnterEmailActivity::class.java)
            intent.putExtra(EnterEmailActivity.ARG_AUTH, auth)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivityForResult(intent, EnterEmailActivity.REQUEST_CODE)
        } else {
            val body = LinkExtUserBody(response.email, response.mobile)
            linkExtUser(
                auth,
                body,
                ::handleExternalUserResponse
            )
        }
    }

    /**
     * Progress is shown before the call. On success only onSuccess runs, so the callback chain
     * decides when progress is hidden. On error, handleError hides it, and its retry calls extAuth
     * again with the same body and callback.
     */
    internal fun extAuth(body: ExtAuthBody, onSuccess: (extAuthResponse: ExtAuthResponse) -> Unit) {
        showProgress()
        service.extAuth(body, onSuccess) { error ->
            handleError(error) {
                extAuth(body, onSuccess)
            }
        }
    }

    /**
     * The throwable is cast to RetrofitException and its error body parsed as CometaErrorA. A null
     * result passes a null message to the dialog, and onError becomes the dialog's retry action.
     */
    private fun handleError(e: Throwable, onError: () -> Unit) {
        hideProgress()
        val error = (e as RetrofitException).getErrorBodyAs(CometaErrorA::class.java)
        showErrorDialog(error?.message, onError)
        e.printStackTrace()
    }

    /**
     * Status 0 reports that the binding must be confirmed and status 1 that an account was
     * created. Both dialogs get an empty refresh action, and any other status only hides progress.
     */
    internal fun handleExternalUserResponse(response: LinkExtUserResponse) {
        hideProgress()
        when (response.status) {
            0 -> {
                showDialog(
                    getString(R.string.message_confirm_binding), refresh = {} )
            }
            1 -> {
                showDialog(
                    getString(R.string.message_account_created), refresh = {} )
            }
        }
    }

    /**
     * Follows the same pattern as extAuth: the retry resends the same Basic header and body.
     */
    internal fun linkExtUser(auth: String, body: LinkExtUserBody, onSuccess: (response: LinkExtUserResponse) -> Unit) {
        showProgress()
        service.linkExtUser(auth, body, onSuccess) { error ->
            handleError(error) {
                linkExtUser(auth, body, onSuccess)
            }
        }
    }

    /**
     * The retry reuses the header built from the original credentials, so new input takes effect
     * only when commonLogin runs again.
     */
    internal fun loginUser(auth: String, onSuccess: (response: LoginUserResponse) -> Unit) {
        showProgress()
        service.loginUser(auth, onSuccess) { error ->
            handleError(error) {
                loginUser(auth, onSuccess)
            }
        }
    }

    /**
     * Both overrides delegate to the activity helpers, so the indicator belongs to the activity
     * rather than to this fragment's layout.
     */
    override fun showProgress() {
        showProgressInActivity()
    }

    override fun hideProgress() {
        hideProgressInActivity()
    }

}
