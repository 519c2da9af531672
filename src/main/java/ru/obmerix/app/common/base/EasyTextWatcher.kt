package ru.obmerix.app.common.base

import android.text.Editable
import android.text.TextWatcher

abstract class EasyTextWatcher : TextWatcher {

	/**
	 * when true, [afterTextChanged] will be ignored
	 */
	private var _ignore = false

	private var _before: String? = null
	private var _old: String? = null
	private var _after: String? = null
	private var _new: String? = null

	/**
	 * Example: "abcd", start 1, count 2 gives before "a", old "bc", after "d".
	 */
	override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
		_before = sequence.subSequence(0, start).toString()
		val end = start + count
		_old = sequence.subSequence(start, end).toString()
		_after = sequence.subSequence(end, sequence.length).toString()
	}

	override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
		// Read from the new text: "abcd" becoming "aXd" gives start 1, count 1, new "X"; a pure
		// delete gives "".
		_new = sequence.subSequence(start, start + count).toString()
	}

	override fun afterTextChanged(sequence: Editable) {
		// Lets setText inside update or startUpdates/endUpdates skip re-parsing, so a subclass
		// does not re-enter itself.
		if (_ignore) return
		onTextChanged(_before, _old, _new, _after)
	}

	/**
	 * Implement this method to handle text value separately:
	 *  * [before] - part of the text before the event has been occurred
	 *  * [old] - text value that has been replaced (deleted in case of delete action)
	 *  * [new] - text value that has been added (became empty in case of delete action)
	 *  * [after] - part of the text after the event occurred
	 */
	protected abstract fun onTextChanged(before: String?, old: String?, new: String?, after: String?)

	/**
	 * Use this method to make changes to the text box manually so that parsing process won't
	 * be invoked (and text box doesn't get messed up).
	 */
	protected fun update(lambda: () -> Unit) {
		startUpdates()
		lambda.invoke()
		endUpdates()
	}

	/** starts the process of update elements manually */
	protected fun startUpdates() {
		_ignore = true
	}

	protected fun endUpdates() {
		_ignore = false
	}
}
