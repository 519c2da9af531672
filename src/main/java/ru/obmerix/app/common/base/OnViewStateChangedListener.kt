package ru.obmerix.app.common.base

/**
 * Receives the state changes of ViewStateController.
 */
interface OnViewStateChangedListener {

	fun onShowLoading()

	fun onShowData()

	fun onShowError()

	fun onShowEmpty()
}
