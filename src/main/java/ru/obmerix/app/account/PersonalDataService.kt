@file:JvmName("PersonalDataFragmentKt")

package ru.obmerix.app.account

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import ru.obmerix.app.account.service.AccountApiInterface
import ru.obmerix.app.account.service.AccountService
import ru.obmerix.app.account.service.AccountServiceInterface
import ru.obmerix.app.common.api.RetrofitManager

/**
 * Builds a new AccountService on every call and hands it the caller's disposable, so the caller
 * owns that lifetime.
 */
fun Context.getService(compositeDisposable: CompositeDisposable): AccountServiceInterface {
    val apiInterface = RetrofitManager.createService(this, AccountApiInterface::class.java)
    return AccountService(apiInterface, compositeDisposable)
}
