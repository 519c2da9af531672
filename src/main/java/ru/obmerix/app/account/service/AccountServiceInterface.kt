package ru.obmerix.app.account.service

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import ru.obmerix.app.account.model.AccountResponse
import ru.obmerix.app.account.model.EditAccountBody
import ru.obmerix.app.main.model.ConfirmationResponse

interface AccountServiceInterface {

    fun fetchAccount(auth: String, onSuccess: (AccountResponse) -> Unit, onError: (Throwable) -> Unit)

    fun requestEmailConfirmation(auth: String, newEmail: String, onSuccess: (ConfirmationResponse) -> Unit, onError: (Throwable) -> Unit)

    fun confirmEmail(auth: String, code: String, onSuccess: Action, onError: Consumer<in Throwable>)

    fun requestPhoneConfirmation(auth: String, newMobile: String, onSuccess: (ConfirmationResponse) -> Unit, onError: (Throwable) -> Unit)

    fun confirmPhone(auth: String, code: String, onSuccess: Action, onError: Consumer<in Throwable>)

    fun editAccount(auth: String, body: EditAccountBody, onSuccess: Action, onError: Consumer<in Throwable>)
}
