/*
 * Shows the account menu and swaps the content of R.id.container when its buttons are pressed. The
 * buttons open order history, personal data or template management, or sign out by replacing the
 * menu with the auth screen. onClick serves the order history and personal data buttons and
 * decides whether each transaction joins the back stack. The templates and exit buttons get their
 * own listeners in setupView. The companion builds an instance that carries an account's login and
 * password as arguments.
 */
package ru.obmerix.app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.fragment_account.*
import ru.obmerix.app.R
import ru.obmerix.app.auth.AuthFragment
import ru.obmerix.app.history.OrderHistoryHostFragment
import ru.obmerix.app.main.Section
import ru.obmerix.app.main.exitAccount
import ru.obmerix.app.template.view.TemplatesFragment
import ru.obmerix.app.utils.Account
import ru.obmerix.app.utils.popAllBackStackIfNeeded
import ru.obmerix.app.utils.setTitle

class AccountFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.nav_account)
        setupView()
    }

    /**
     * Order history replaces this screen without a back stack entry, so Back does not return here.
     * Any other id, a null view included, falls through to PersonalDataFragment, which is pushed
     * onto the back stack.
     */
    override fun onClick(v: View?) {
        val (fragment, addToBackStack) = when (v?.id) {
            R.id.btnMyOrders -> {
                OrderHistoryHostFragment.newInstance(true, 0) to false
            }
            else -> PersonalDataFragment() to true
        }
        fragmentManager?.beginTransaction()?.apply {
            replace(R.id.container, fragment)
            if (addToBackStack)
                addToBackStack(null)
            commit()
        }
    }

    private fun setupView() {
        btnMyOrders.setOnClickListener(this)
        btnPersonalData.setOnClickListener(this)
        btnMenageTemplates.setOnClickListener {
            fragmentManager?.beginTransaction()?.apply {
                replace(R.id.container, TemplatesFragment())
                addToBackStack(null)
                commit()
            }
        }

        // popAllBackStackIfNeeded runs before the replace, so the auth screen is committed on top
        // of whatever that call leaves, under the back stack name registration. exitAccount is
        // called only after that transaction is committed.
        btnExit.setOnClickListener {
            fragmentManager?.apply {
                popAllBackStackIfNeeded()
            }

            fragmentManager?.beginTransaction()?.apply {
                replace(R.id.container, AuthFragment.newInstance(Section.Account))
                addToBackStack("registration")
                commit()
            }

            exitAccount()
        }
    }

    companion object {
        const val ARG_PARAM_LOGIN = "login"
        const val ARG_PARAM_PASSWORD = "password"

        fun newInstance(account: Account) = AccountFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM_LOGIN, account.login)
                putString(ARG_PARAM_PASSWORD, account.password)
            }
        }
    }
}
