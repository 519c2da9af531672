/*
 * Base activity that logs under the subclass's tag and clears its lazily created disposable
 * container in onStop, so subscriptions added while visible end once the activity stops.
 */
package ru.obmerix.app.common.base

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {

	abstract val _tag: String

	val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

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

	private fun cleanUp() {
		// clear disposes the subscriptions but keeps the container usable after a restart.
		compositeDisposable.clear()
	}

	fun showMessage(view: TextView?, message: String? = null) {
		view?.visibility = View.VISIBLE
		// With a null message, the view is only made visible and keeps its current text.
		if (message != null) {
			view?.text = message
		}
	}

}
