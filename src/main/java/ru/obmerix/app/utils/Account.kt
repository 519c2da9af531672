/*
 * Immutable value holding a login and password, with generated equality.
 */
package ru.obmerix.app.utils

data class Account(
    val login: String = "",
    val password: String = ""
)
