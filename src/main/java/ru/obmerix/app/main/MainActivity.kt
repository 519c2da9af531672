/*
 * Hosts the app's single fragment container and side navigation drawer. Drawer taps switch
 * sections, and a section that needs a logged-in account gets an auth screen in its place.
 * handleMenuVisibility keeps the drawer items in step with the login state. On creation the
 * activity builds its service and runs a version check, which repeats itself and re-authenticates
 * silently on an unauthorized answer. The first fragment is pushed onto the back stack, so the
 * stack size decides both the Up arrow and whether Back pops or asks to quit. The activity also
 * supplies the dialog and progress contracts to fragments, and the top-level extensions let
 * fragments reach the account handler.
 */
package ru.obmerix.app.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers

import com.google.android.material.navigation.NavigationView

import io.fabric.sdk.android.Fabric

import io.reactivex.disposables.CompositeDisposable

import io.reactivex.functions.Action

import io.realm.Realm

import kotlin.system.exitProcess

import ru.obmerix.app.R
import ru.obmerix.app.account.AccountFragment
import ru.obmerix.app.auth.AuthFragment
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.CometaErrorA
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.common.base.ErrorShower
import ru.obmerix.app.common.base.ProgressHolder
import ru.obmerix.app.history.OrderHistoryHostFragment
import ru.obmerix.app.info.InfoFragment
import ru.obmerix.app.info.WebViewFragment
import ru.obmerix.app.main.service.MainApiInterface
import ru.obmerix.app.main.service.MainService
import ru.obmerix.app.main.service.MainServiceInterface
import ru.obmerix.app.schedule.ScheduleHostFragment
import ru.obmerix.app.ticket.address.AddressFragment
import ru.obmerix.app.ticket.choose.view.ChooseTicketFragment
import ru.obmerix.app.ticket.payment.view.PaymentFragment
import ru.obmerix.app.utils.Account
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.exitAccount
import ru.obmerix.app.utils.getAccount
import ru.obmerix.app.utils.hideKeyboard
import ru.obmerix.app.utils.isAuthorized
import ru.obmerix.app.utils.isTokenAlive
import ru.obmerix.app.utils.locale
import ru.obmerix.app.utils.popAllBackStackIfNeeded
import ru.obmerix.app.utils.saveAccount
import ru.obmerix.app.common.api.ServerAddress

class MainActivity : AppCompatActivity(), FragmentManager.OnBackStackChangedListener,
    ProgressHolder, ErrorShower, AccountHandler {

    override fun saveAccount(
        login: String?,
        password: String?
    ) {
        // Null login or password is stored as an empty string. This call resolves to the imported
        // Context extension that takes an Account, not to this override, so it does not recurse.
        saveAccount(
            Account(login.orEmpty(), password.orEmpty())
        )
        // After saving, the account-only drawer items are shown and the auth item is hidden.
        handleMenuVisibility(true)
    }

    /**
     * Holds the most recently created dialog of any kind. The close button of the two-argument
     * showDialog dismisses it, and the unrecoverable dialog passes it to its action.
     */
    private var dialog: AlertDialog? = null
    /**
     * Stays null until onCreate assigns it. The version check reaches the service through ?., so a
     * call made before then would be skipped.
     */
    private var service: MainServiceInterface? = null

    /**
     * Only initiateCall reads this number; the call is skipped if it is null.
     */
    private var contactPhone: String? = "8(800)555-00-00"
    /**
     * onActivityResult forwards a result with this code to the PaymentFragment in the container.
     */
    private val REQUEST_CODE_PAY = 1000

    /**
     * Created on first use and handed to the service in onCreate.
     */
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    private val drawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            // Any offset other than 0 means the drawer is leaving its fully closed position. The
            // keyboard is hidden as soon as the drawer starts moving, not only once it is fully
            // open.
            if (slideOffset != 0f) {
                this@MainActivity.hideKeyboard()
            }
        }

        override fun onDrawerOpened(drawerView: View) {
        }

        override fun onDrawerClosed(drawerView: View) {
        }

        override fun onDrawerStateChanged(newState: Int) {
        }
    }

    // Идентификатор пункта меню, открывающего боковое меню
    private val cMenuItemHamburger = 0x65

    /**
     * Shows the progress bar, then runs the check. The success callback hides it again, and
     * doCheckVersion hides it on error.
     */
    private fun checkVersion() {

        val version = "android::0.0.6"
        Log.d("MainActivity", "checkVersion, version: $version")
        showProgress()

        // An auth header is sent only while the token is alive; otherwise the check goes out
        // without one.
        val auth = if (isTokenAlive()) authHeader() else null

        doCheckVersion(auth, version) {
            hideProgress()
        }
    }

    /**
     * Проверка версии приложения
     */
    private fun doCheckVersion(auth: String? = null, version: String, onSuccess: Action) {
        // Errors are sorted into two cases. An unauthorized error starts a silent login and then
        // repeats the check with the header it returns; any other error repeats the check with the
        // same arguments.
        service?.checkVersion(auth, version, onSuccess) { e ->

            hideProgress()

            val error = e as RetrofitException
            val errorBody = error.getErrorBodyAs(CometaErrorA::class.java)
            // The error counts as unauthorized when the HTTP status is 403 or the parsed body
            // carries errorCode 10. For example, a 500 response whose body has errorCode 10 still
            // leads to silent auth.
            val isUnauthorized = error.response?.code() == 403 || errorBody?.errorCode == 10

            if (!isUnauthorized) {
                doCheckVersion(auth, version, onSuccess)
                e.printStackTrace()

            } else {
                ErrorHandlerHelper.instance.startSilentAuth(this, ErrorHandlerHelper.REQUEST_CODE) { _, newAuth ->
                    doCheckVersion(newAuth, version, onSuccess)
                }
            }
        }
    }

    /**
     * Метод обработки видимости пунктов бокового меню
     */
    private fun handleMenuVisibility(visible: Boolean) {
        // The visible flag means logged in. The exit, orders and account items follow it, and the
        // auth item takes the opposite value, so exactly one of auth and exit is shown.
        findViewById<NavigationView>(R.id.navigationView).run {
            menu.findItem(R.id.navExit).isVisible = visible
            menu.findItem(R.id.navOrders).isVisible = visible
            menu.findItem(R.id.navAccount).isVisible = visible
            menu.findItem(R.id.navAuth).isVisible = !visible
        }
    }

    /**
     * Intent для звонка по номеру телефона из раздела "Обратная связь"
     */
    private fun initiateCall() {
        if (contactPhone != null) {
            val dial = Intent(Intent.ACTION_DIAL)
            dial.data = Uri.parse("tel: $contactPhone")
            startActivity(dial)
        }
    }

    // Метод обработки нажатий на элементы навигационного бокового меню
    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Переменная fragment — это фрагмент, на который будет осуществляться переход после нажатия
        var fragment: Fragment? = null

        // Sections that need an account check isLoggedIn at tap time. When logged out, they open
        // AuthFragment with the Section to continue to, and obtainNextFragment can later map that
        // Section back to a fragment.
        when (item.itemId) {
            R.id.navExit -> {
                // The account is cleared before AuthFragment is built, which also hides the
                // account-only drawer items.
                exitAccount()
                fragment = AuthFragment.newInstance(Section.ChooseTicket)
            }

            R.id.navAuth -> {
                fragment =
                        if (isLoggedIn()) {
                            ChooseTicketFragment()
                        } else AuthFragment.newInstance(Section.ChooseTicket)
            }

            R.id.navOrders -> fragment =
                    if (isLoggedIn()) OrderHistoryHostFragment.newInstance(true, 0)
                    else AuthFragment.newInstance(Section.Orders)

            R.id.navSchedule -> fragment = ScheduleHostFragment()

            R.id.navInfo -> fragment = InfoFragment()

            R.id.navTable -> fragment =
                    WebViewFragment.newInstance(ServerAddress.of("https://api.company.example/mobi-app/tariffs_${locale}.html"), getString(R.string.nav_price))

            // Feedback opens the dialer and leaves fragment null, so no transaction runs and only
            // the drawer closes.
            R.id.navFeedback -> initiateCall()

            R.id.navAccount ->
                fragment =
                        if (isLoggedIn()) {
                            AccountFragment()
                        } else AuthFragment.newInstance(Section.Account)

            R.id.navBuyTicket -> fragment = ChooseTicketFragment()

            else -> fragment =
                    if (isLoggedIn()) ChooseTicketFragment() else AuthFragment.newInstance(Section.Ticket)
        }

        // A replace is committed only when the tapped item produced a fragment.
        if (fragment != null) {
            supportFragmentManager.popAllBackStackIfNeeded()

            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_NONE)
                replace(R.id.container, fragment)
                // Auth entries get the back stack name "registration" so they can be told apart by
                // name; every other entry is unnamed.
                addToBackStack(if (fragment is AuthFragment) "registration" else null)
            }.commit()
        }

        // The drawer is closed for every item, and returning true marks the item as handled.
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
        return true
    }

    /**
     * Отобразить кнопку "Назад" если возможно возвращение в back stack
     */
    private fun shouldDisplayHomeUp() {
        // The root fragment is itself a back stack entry, so Up is offered only when there is more
        // than one entry.
        val canBack = supportFragmentManager.backStackEntryCount > 1
        supportActionBar?.setDisplayHomeAsUpEnabled(canBack)
    }

    /**
     * Всплывающее сообщение, спрашивающее у пользователя о его намерении выйти из приложения
     * (вызывается при нажатии назад, если в back stack не больше одной записи)
     */
    private fun showExitWarning() {
        val builder = android.app.AlertDialog.Builder(this)
        with(builder) {
            setMessage(getString(R.string.office_exit_warning))
            setPositiveButton(getString(R.string.dialog_btn_yes)) { _, _ -> exit() }
            setNegativeButton(getString(R.string.dialog_btn_no)) { _, _ -> }
        }.create().show()
    }

    /**
     * Выход из приложения
     */
    private fun exit() {
        // Stops the whole process with status 0 rather than finishing just this activity.
        exitProcess(0)
    }

    // проверка авторизации пользователя
    private fun isLoggedIn(): Boolean = getAccount().isAuthorized

    /**
     * Clears the stored account through the Context extension and hides the account-only items. It
     * then deletes every object in the default Realm in one transaction; use closes that Realm
     * instance afterwards.
     */
    override fun exitAccount() {
        applicationContext.exitAccount()
        handleMenuVisibility(false)
        Realm.getDefaultInstance().use { it.executeTransaction { realm -> realm.deleteAll() } }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the payment request code is routed, and only to a PaymentFragment currently in the
        // container; other codes and fragments are ignored here.
        if (requestCode == REQUEST_CODE_PAY) {
            val fragment = supportFragmentManager.findFragmentById(R.id.container)!!
            if (fragment is PaymentFragment) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onBackPressed() {
        // With one entry left, popping it would empty the container, so the user is asked to
        // confirm quitting instead.
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            showExitWarning()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Crash reporting and analytics are set up before the layout is inflated.
        Fabric.with(this, Crashlytics())
        Fabric.with(this, Answers())

        setContentView(R.layout.activity_main)

        // Инициализация тулбара
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The service must exist before checkVersion; otherwise the ?. call in doCheckVersion is
        // skipped and the progress bar is never hidden.
        service = getService(compositeDisposable)
        checkVersion()

        findViewById<NavigationView>(R.id.navigationView)
            .setNavigationItemSelectedListener { item ->
                onNavigationItemSelected(item)
            }

        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(drawerListener)

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // container itself. The root is added to the back stack, which is why the back-stack
        // checks compare against 1.
        if (savedInstanceState == null) {
            val fragment: Fragment = ChooseTicketFragment()
            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_NONE)
                replace(R.id.container, fragment)
                addToBackStack(null)
            }.commit()
        }

        // The listener is registered after the initial commit, and it refreshes the Up arrow on
        // every back stack change.
        supportFragmentManager.addOnBackStackChangedListener(this)

        findViewById<NavigationView>(R.id.navigationView)
            .getHeaderView(0)
            .findViewById<ImageButton>(R.id.btnCloseDrawer)
            .setOnClickListener { findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers() }

        // Brings the drawer items in line with the stored login state at startup.
        handleMenuVisibility(isLoggedIn())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Adds one always-visible toolbar item whose id is cMenuItemHamburger;
        // onOptionsItemSelected matches that id to open the drawer.
        menu?.add(Menu.NONE, cMenuItemHamburger, Menu.NONE, getString(R.string.menu_hamburger))?.apply {
            setIcon(R.drawable.ic_menu)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        cMenuItemHamburger -> {
            // Opens the drawer from the start edge, the same drawer that closeDrawers closes
            // elsewhere.
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The back stack is popped here directly before the default Up handling runs.
        supportFragmentManager.popBackStack()
        return super.onSupportNavigateUp()
    }

    /**
     * Отображает сообщение об ошибке,
     * имеет кнопку OK и, если задана, кнопку отмены
     */
    override fun showDialog(
        message: String?,
        title: String?,
        refresh: () -> Unit,
        cancel: (() -> Unit)?
    ) {
        // A null or empty message is replaced with the standard connection message.
        val dialogMessage = if (message.isNullOrEmpty()) getString(R.string.dialog_message_connection) else message
        (AlertDialog.Builder(this, R.style.MyAlertDialogStyle))
            .apply {
               // The title argument only decides whether the fixed connection title is set; its
               // own text is not displayed.
               if (title != null) {
                   setTitle(R.string.dialog_title_connection)
               }

                // The cancel button exists only when a cancel callback is given, while OK always
                // calls refresh.
                if (cancel != null) {
                   setNegativeButton(R.string.dialog_btn_cancel) { _, _ -> cancel.invoke() }
                }
                setMessage(dialogMessage)
                setPositiveButton(R.string.dialog_btn_ok) { _, _ -> refresh.invoke() }
                val alertDialog = create()
                alertDialog.setOnShowListener {
                    // The positive button's colour is set in the show listener
                    // because AlertDialog creates its buttons only when shown.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                }
                // Stored before show so that later dialog calls see this instance.
                dialog = alertDialog
                alertDialog.show()
            }
    }

    override fun showErrorDialog(
        message: String?,
        refresh: () -> Unit,
        cancel: (() -> Unit)?
    ) {
        // Same fallback as showDialog. Here the title is always the connection title.
        val dialogMessage = if (message.isNullOrEmpty()) getString(R.string.dialog_message_connection) else message
        (AlertDialog.Builder(this, R.style.MyAlertDialogStyle))
            .apply {
                setTitle(R.string.dialog_title_connection)
                setMessage(dialogMessage)
                setPositiveButton(R.string.dialog_btn_refresh) { _, _ -> refresh.invoke() }
                // The cancel button is always present; a null callback just closes the dialog.
                setNegativeButton(R.string.dialog_btn_cancel) { _, _ -> cancel?.invoke() }
                val alertDialog = create()
                alertDialog.setOnShowListener {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                }
                dialog = alertDialog
                alertDialog.show()
            }
    }

    override fun showUnrecoverableErrorDialog(
        message: String?,
        action: AlertDialog?.() -> Unit
    ) {
        val dialogMessage = if (message.isNullOrEmpty()) getString(R.string.dialog_message_connection) else message
        (AlertDialog.Builder(this, R.style.MyAlertDialogStyle))
            .apply {
                setTitle(R.string.dialog_title_connection)
                setMessage(dialogMessage)
                // Both the OK button and cancelling, for example with Back since the dialog is
                // cancelable, run action. Action receives the dialog field, which is this dialog
                // unless a newer one was stored meanwhile.
                setPositiveButton(R.string.dialog_btn_ok) { _, _ -> action(dialog) }
                setOnCancelListener { action(dialog) }
                val alertDialog = create()
                alertDialog.setCancelable(true)
                alertDialog.setOnShowListener {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                }
                dialog = alertDialog
                alertDialog.show()
                // The button is read only after show, because buttons exist only once the dialog
                // is displayed.
                val positiveButton = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
                // Получаем LayoutParams (наследник LayoutParams) для изменения др. свойств
                val params = positiveButton?.layoutParams as LinearLayout.LayoutParams
                // The OK button is centred and stretched to the full dialog width.
                params.gravity = Gravity.CENTER
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                // Устанавливаем прописанные выше LayoutParams для кнопки
                positiveButton?.layoutParams = params
            }
    }

    /**
     * Single-button info dialog. As in the other showDialog, title only switches the fixed title
     * on.
     */
    override fun showDialog(message: String?, title: String?) {
        val dialogMessage = if (message.isNullOrEmpty()) getString(R.string.dialog_message_connection) else message
        (AlertDialog.Builder(this, R.style.MyAlertDialogStyle))
            .apply {
                if (title != null) {
                   setTitle(R.string.dialog_title_connection)
                }

                setMessage(dialogMessage)
                // Close dismisses the dialog held in the field, which here is the one created
                // below.
                setPositiveButton(R.string.dialog_btn_close) { _, _ -> dialog?.dismiss() }
                val alertDialog = create()
                alertDialog.setOnShowListener {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                }
                dialog = alertDialog
                alertDialog.show()
            }
    }

    /**
     * Every back stack change recomputes whether Up is shown.
     */
    override fun onBackStackChanged() = shouldDisplayHomeUp()

    override fun showProgress() {
        // The view is looked up on each call, so this works only after setContentView.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

}

/**
 * Lets a fragment log out through its host. When the fragment is detached or its activity is not
 * an AccountHandler, the cast yields null and nothing happens.
 */
fun Fragment.exitAccount() {
    (activity as? AccountHandler)?.exitAccount()
}

/**
 * Builds a MainService from the Retrofit API interface. Requests are tracked in the passed
 * CompositeDisposable, which the caller owns.
 */
fun Context.getService(compositeDisposable: CompositeDisposable): MainServiceInterface =
    MainService(
        RetrofitManager.createService(this, MainApiInterface::class.java),
        compositeDisposable
    )

/**
 * Maps a Section to the fragment to show after login; any other Section falls back to ticket
 * selection.
 */
fun Context.obtainNextFragment(nextFragment: Section, bundle: Bundle?=null): Fragment = when (nextFragment) {
    Section.ChooseTicket -> ChooseTicketFragment()
    // Section.Ticket requires a non-null bundle, because the !! throws when it is missing.
    Section.Ticket -> AddressFragment.newInstance(bundle!!)
    Section.Orders -> OrderHistoryHostFragment.newInstance(true, 0)
    // The account screen is built with the account stored at call time.
    Section.Account -> AccountFragment.newInstance(getAccount())
    else -> ChooseTicketFragment()
}

/**
 * Lets a fragment save credentials through its host; the call is skipped when there is no
 * AccountHandler activity.
 */
fun Fragment.saveAccount(login: String?, password: String?) {
    (activity as? AccountHandler)?.saveAccount(login, password)
}
