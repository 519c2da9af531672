package ru.obmerix.app.main

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment


import ru.obmerix.app.account.AccountFragment
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.history.OrderHistoryHostFragment
import ru.obmerix.app.main.service.MainApiInterface
import ru.obmerix.app.main.service.MainService
import ru.obmerix.app.main.service.MainServiceInterface
import ru.obmerix.app.ticket.address.AddressFragment
import ru.obmerix.app.ticket.choose.view.ChooseTicketFragment
import ru.obmerix.app.utils.getAccount
import io.reactivex.disposables.CompositeDisposable

/**
 * Does nothing when the hosting activity is not an AccountHandler.
 */
fun Fragment.exitAccount() {
    (activity as? AccountHandler)?.exitAccount()
}

fun Context.getService(compositeDisposable: CompositeDisposable): MainServiceInterface =
    MainService(
        RetrofitManager.createService(this, MainApiInterface::class.java),
        compositeDisposable
    )

/**
 * Any section without its own branch falls back to ChooseTicketFragment.
 */
fun Context.obtainNextFragment(nextFragment: Section, bundle: Bundle?=null): Fragment = when (nextFragment) {
    Section.ChooseTicket -> ChooseTicketFragment()
    // Ticket needs a non-null bundle; calling with the default null throws NullPointerException.
    Section.Ticket -> AddressFragment.newInstance(bundle!!)
    Section.Orders -> OrderHistoryHostFragment.newInstance(true, 0)
    Section.Account -> AccountFragment.newInstance(getAccount())
    else -> ChooseTicketFragment()
}

/**
 * Silently skipped if the activity is not an AccountHandler.
 */
fun Fragment.saveAccount(login: String?, password: String?) {
    (activity as? AccountHandler)?.saveAccount(login, password)
}
