package ru.obmerix.app.auth.model

import c4.c_2

/**
 * template may be null as well as empty; callers handle both.
 */
data class ListPDTResponse(
    @c_2("template")
    var template: List<ListPDTTemplate>?
)
