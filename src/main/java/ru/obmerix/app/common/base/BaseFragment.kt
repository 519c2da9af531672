/*
 * Base fragment that logs under the subclass's tag and hands progress display to its host
 * activity. In onStop it clears its disposables and hides progress, so a stopped fragment leaves
 * no live subscriptions or visible spinner.
 */
package ru.obmerix.app.common.base

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.showProgressInActivity
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment(), ProgressHolder {

	abstract val _tag: String

	val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

	private fun cleanUp() {
		// clear rather than dispose, so the same container can take new subscriptions after the
		// fragment restarts.
		compositeDisposable.clear()
		hideProgress()
	}

	fun log(message: String) {
		Log.d(_tag, message)
	}

	override fun onPause() {
		super.onPause()
		log("onPause")
	}

	override fun onStop() {
		super.onStop()
		cleanUp()
	}

	override fun showProgress() {
		showProgressInActivity()
	}

	override fun hideProgress() {
		hideProgressInActivity()
	}

	fun showMessage(view: TextView?, message: String? = null) {
		view?.visibility = View.VISIBLE
		// A null message only reveals the view.
		if (message != null) {
			view?.text = message
		}
	}
}
