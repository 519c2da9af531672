package ru.obmerix.app.main.model

import c4.c_2

/**
 * token is non-null and mutable, so it can be reassigned after construction.
 */
data class ConfirmationResponse(@c_2("token") var token: String)
