package ru.obmerix.app.utils

import android.view.View

/**
 * VISIBLE when true, GONE otherwise.
 */
fun getVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

/**
 * VISIBLE when the text is neither null nor empty, GONE otherwise.
 */
fun getVisibility(text: String?): Int = getVisibility(!text.isNullOrEmpty())

/**
 * True when the text holds both an upper-case and a lower-case letter.
 */
fun CharSequence.checkUpperLowerCase(): Boolean = any { it.isUpperCase() } && any { it.isLowerCase() }

/**
 * "ru" or "en", as getLocale().
 */
val locale: String
    get() = getLocale()
