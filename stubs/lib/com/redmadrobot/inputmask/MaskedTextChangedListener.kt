// Stand-in for RedMadRobot input-mask-android 3.x com.redmadrobot.inputmask.MaskedTextChangedListener:
// parses the mask syntax ("{+7} [000] [000] [00] [00]": [] blocks take what the user types, 0 a
// digit, 9 an optional digit, A/a a mandatory/optional letter, _/- a mandatory/optional letter or
// digit; {} blocks are constant and part of the extracted value; other characters are constant
// separators), re-formats the field as the user types, and reports whether every mandatory
// character is filled together with the extracted value.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

class MaskedTextChangedListener(
    format: String,
    private val autocomplete: Boolean,
    private val field: EditText,
    private val listener: TextWatcher?,
    private val valueListener: ValueListener?
) : TextWatcher, View.OnFocusChangeListener {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String)
    }

    private val mask = Mask(format)
    private var afterText = ""
    private var caretPosition = 0

    /** The mask with each place the user fills shown as 0 (digit), a (letter) or - (either). */
    fun placeholder(): String = mask.placeholder()

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        listener?.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(text: CharSequence, cursorPosition: Int, before: Int, count: Int) {
        val isDeletion = before > 0 && count == 0
        val caret = if (isDeletion) cursorPosition else cursorPosition + count
        val result = mask.apply(text.toString(), caret, autocomplete && !isDeletion)
        afterText = result.formattedText
        caretPosition = if (isDeletion) minOf(cursorPosition, afterText.length) else result.caretPosition
        valueListener?.onTextChanged(result.complete, result.extractedValue)
        listener?.onTextChanged(text, cursorPosition, before, count)
    }

    override fun afterTextChanged(edit: Editable?) {
        field.removeTextChangedListener(this)
        edit?.replace(0, edit.length, afterText)
        field.setSelection(caretPosition)
        field.addTextChangedListener(this)
        listener?.afterTextChanged(edit)
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (autocomplete && hasFocus) {
            val text = field.text?.toString() ?: ""
            val result = mask.apply(text, text.length, autocomplete)
            field.setText(result.formattedText)
            field.setSelection(result.caretPosition)
            valueListener?.onTextChanged(result.complete, result.extractedValue)
        }
    }
}
