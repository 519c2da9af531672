package ru.obmerix.app.common.base

import androidx.appcompat.app.c_2

/**
 * All info about displaying errors here
 */
interface ErrorShower {

	fun showDialog(title: String, message: String? = null)

	/**
	 * onConfirm has no default, so calls with only title and message resolve to the shorter
	 * overload.
	 */
	fun showDialog(title: String, message: String? = null, onConfirm: () -> Unit, onCancel: (() -> Unit)? = null)

	fun showErrorDialog(message: String? = null, onConfirm: () -> Unit, onCancel: (() -> Unit)? = null)

	fun showUnrecoverableErrorDialog(message: String? = null, block: (c_2) -> Unit)
}
