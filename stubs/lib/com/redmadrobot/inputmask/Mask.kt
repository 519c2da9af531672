// Stand-in for RedMadRobot input-mask-android 3.x com.redmadrobot.inputmask.helper.Mask (kept
// internal here): the compiled mask that MaskedTextChangedListener applies to the field's text.
package com.redmadrobot.inputmask

internal class Mask(format: String) {

    class Result(val formattedText: String, val caretPosition: Int, val extractedValue: String, val complete: Boolean)

    private sealed class State {
        /** A character the user types: [accepts] tells which; optional ones may be left out. */
        class Value(val accepts: (Char) -> Boolean, val optional: Boolean, val placeholder: Char) : State()
        /** A constant character; [extracted] when it stood in {} braces. */
        class Constant(val char: Char, val extracted: Boolean) : State()
    }

    private val states: List<State> = compile(format)

    fun placeholder(): String = states.joinToString("") {
        when (it) {
            is State.Value -> it.placeholder.toString()
            is State.Constant -> it.char.toString()
        }
    }

    /**
     * Formats [text]: typed characters fill the value places in order (characters a place does not
     * accept are dropped), constants are put in before the next typed character (or all the way
     * to the next value place when [autocomplete] is on), and whatever exceeds the mask is cut off.
     */
    fun apply(text: String, caret: Int, autocomplete: Boolean): Result {
        val output = StringBuilder()
        val value = StringBuilder()
        var caretOut = -1
        var index = 0
        var stateIndex = 0
        while (index < text.length && stateIndex < states.size) {
            if (index >= caret && caretOut < 0) caretOut = output.length
            val char = text[index]
            when (val state = states[stateIndex]) {
                is State.Constant -> {
                    output.append(state.char)
                    if (state.extracted) value.append(state.char)
                    if (char == state.char) index++
                    stateIndex++
                }
                is State.Value -> when {
                    state.accepts(char) -> {
                        output.append(char)
                        value.append(char)
                        index++
                        stateIndex++
                    }
                    state.optional -> stateIndex++
                    else -> index++
                }
            }
        }
        if (autocomplete) {
            while (stateIndex < states.size) {
                val state = states[stateIndex] as? State.Constant ?: break
                output.append(state.char)
                if (state.extracted) value.append(state.char)
                stateIndex++
            }
        }
        if (caretOut < 0 || caret >= text.length) caretOut = output.length
        val complete = states.drop(stateIndex).none { it is State.Value && !it.optional }
        return Result(output.toString(), caretOut, value.toString(), complete)
    }

    private companion object {
        fun compile(format: String): List<State> {
            val states = mutableListOf<State>()
            var block: Char? = null
            for (c in format) {
                when {
                    block == null && (c == '[' || c == '{') -> block = c
                    block == '[' && c == ']' || block == '{' && c == '}' -> block = null
                    block == '[' -> states += valueState(c)
                    block == '{' -> states += State.Constant(c, true)
                    else -> states += State.Constant(c, false)
                }
            }
            require(block == null) { "Unclosed block in mask: $format" }
            return states
        }

        fun valueState(c: Char): State.Value = when (c) {
            '0' -> State.Value(Char::isDigit, false, '0')
            '9' -> State.Value(Char::isDigit, true, '0')
            'A' -> State.Value(Char::isLetter, false, 'a')
            'a' -> State.Value(Char::isLetter, true, 'a')
            '_' -> State.Value(Char::isLetterOrDigit, false, '-')
            '-' -> State.Value(Char::isLetterOrDigit, true, '-')
            else -> throw IllegalArgumentException("Invalid symbol in mask block: $c")
        }
    }
}
