package ru.obmerix.app.utils

import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/*
 * The helpers of this package in the form most screens call them: the receiver as first argument.
 */

fun setTitle(fragment: Fragment, titleId: Int) = fragment.setTitle(titleId)

fun setTitle(fragment: Fragment, title: String) = fragment.setTitle(title)

fun showProgressInActivity(fragment: Fragment) = fragment.showProgressInActivity()

fun hideProgressInActivity(fragment: Fragment) = fragment.hideProgressInActivity()

fun showErrorDialog(fragment: Fragment, message: String? = null, refresh: () -> Unit) =
    fragment.showErrorDialog(message, refresh)

fun showDialog(fragment: Fragment, message: String?, title: String? = null) = fragment.showDialog(message, title)

fun setImage(imageView: ImageView, path: String) = imageView.setImage(path)

/**
 * Hides the keyboard of the activity behind the context; does nothing for a context without one.
 */
fun hideKeyboard(context: Context) {
    context.getActivity()?.hideKeyboard()
}

fun popAllBackStackIfNeeded(fragmentManager: FragmentManager) = fragmentManager.popAllBackStackIfNeeded()

fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()

fun dp(context: Context, dp: Int) = context.dp(dp)

fun getAccount(context: Context): Account = context.getAccount()

fun isAuthorized(account: Account): Boolean = account.isAuthorized

fun saveAccount(context: Context, account: Account) = context.saveAccount(account)

fun exitAccount(context: Context) = context.exitAccount()

fun authHeader(context: Context): String? = context.authHeader()

fun isTokenAlive(context: Context): Boolean = context.isTokenAlive()

fun saveDateExpire(context: Context, date: String?) = context.saveDateExpire(date)

fun saveEmail(context: Context, email: String?) = context.saveEmail(email)

fun savePhone(context: Context, phone: String?) = context.savePhone(phone)
