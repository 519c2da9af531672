/*
 * Tracks which of four view states is shown and notifies the listener only when the state changes.
 * After Data is reached, every show call is ignored.
 */
package ru.obmerix.app.common.base

/**
 * Controls the state of currently shown view
 **/
class ViewStateController(private val stateListener: OnViewStateChangedListener) {

	/**
	 * Because the state starts as Empty, an initial showEmpty sends no notification.
	 */
	var state = ViewState.Empty

	enum class ViewState {
		Loading,
		Data,
		Empty,
		Error
	}

	fun showLoading() {
		if (state != ViewState.Data && state != ViewState.Loading) {
			state = ViewState.Loading; stateListener.onShowLoading()
		}
	}

	fun showData() {
		if (state == ViewState.Data) return
		state = ViewState.Data; stateListener.onShowData()
	}

	fun showError() {
		if (state != ViewState.Data && state != ViewState.Error) {
			state = ViewState.Error; stateListener.onShowError()
		}
	}

	fun showEmpty() {
		if (state != ViewState.Data && state != ViewState.Empty) {
			state = ViewState.Empty; stateListener.onShowEmpty()
		}
	}

}
