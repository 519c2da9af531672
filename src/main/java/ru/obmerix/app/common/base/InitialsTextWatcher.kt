/*
 * Formats an EditText as dotted uppercase initials of up to two letters, so typing "a" then "b"
 * shows "A." then "A.B.". Letters are kept in cleanString, and the text is rebuilt after each edit
 * between startUpdates and endUpdates so that its own setText is ignored.
 */
package ru.obmerix.app.common.base

import android.annotation.SuppressLint
import android.widget.EditText

class InitialsTextWatcher(editText: EditText) : EasyTextWatcher() {

	private val maxLength = 2
	private var cleanString: String = ""
	private var isComplete = false
	private var editText: EditText? = editText

	@SuppressLint("SetTextI18n")
	override fun onTextChanged(before: String?, old: String?, new: String?, after: String?) {
		//paste here
		if (new?.isEmpty() == false && new.length > 1) {
			// A multi-character insert, such as a paste, is written back unchanged and skips
			// cleanString.
			startUpdates()
			editText?.let {
				it.setText(new)
				editText?.setSelection(it.text.length)
			}
			endUpdates()
			return
		}

		//delete here
		if (old?.isNotEmpty() == true && cleanString.isNotEmpty()) {
			// Any removal drops the last stored letter, so deleting "." from "A.B." leaves "A.".
			cleanString = cleanString.dropLast(1)
			isComplete = cleanString.length >= maxLength
		}
		if (new?.all { it.isLetter() } == true) {
			if (!isComplete) {
				// Once two letters are stored, further letters are dropped.
				cleanString = "$cleanString$new".uppercase()
			}
			isComplete = cleanString.length >= maxLength
		}
		val separator = if (cleanString.length >= maxLength || cleanString.isNotEmpty()) "." else ""

		// split("") leaves empty ends, which are filtered out before the letters are joined with
		// dots.
		val buffer = cleanString.split("").filter { it.isNotEmpty() }.joinToString(".", postfix = separator)
		startUpdates()
		editText?.let {
			it.setText(buffer)
			it.setSelection(it.text.length)
		}
		endUpdates()
	}

	//call it when closed
	fun clear() {
		// Without the field, later edits update nothing.
		editText = null
	}
}
