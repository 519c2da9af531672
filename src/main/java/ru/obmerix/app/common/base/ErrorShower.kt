package ru.obmerix.app.common.base

import androidx.appcompat.app.AlertDialog

/**
 * All info about displaying errors here
 */
interface ErrorShower {

	fun showDialog(message: String?, title: String? = null)

	/**
	 * onConfirm has no default, so calls with only message and title resolve to the shorter
	 * overload.
	 */
	fun showDialog(message: String?, title: String? = null, onConfirm: () -> Unit, onCancel: (() -> Unit)? = null)

	fun showErrorDialog(message: String? = null, onConfirm: () -> Unit, onCancel: (() -> Unit)? = null)

	fun showUnrecoverableErrorDialog(message: String? = null, block: AlertDialog?.() -> Unit)
}
