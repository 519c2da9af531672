package ru.obmerix.app.common.base

/**
 * Shows and hides the screen's progress indicator.
 */
interface ProgressHolder {

	fun showProgress()

	fun hideProgress()
}
