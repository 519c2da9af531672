package ru.obmerix.app.auth.service

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import ru.obmerix.app.auth.model.CreateAccountBody
import ru.obmerix.app.auth.model.CreateAccountResponse
import ru.obmerix.app.auth.model.ExtAuthBody
import ru.obmerix.app.auth.model.ExtAuthResponse
import ru.obmerix.app.auth.model.InstaResponse
import ru.obmerix.app.auth.model.LinkExtUserBody
import ru.obmerix.app.auth.model.LinkExtUserResponse
import ru.obmerix.app.auth.model.LoginUserResponse

interface AuthServiceInterface {

    fun loginUser(auth: String, onSuccess: (LoginUserResponse) -> Unit, onError: (Throwable) -> Unit)

    fun extAuth(body: ExtAuthBody, onSuccess: (ExtAuthResponse) -> Unit, onError: (Throwable) -> Unit)

    fun createAccount(body: CreateAccountBody, onSuccess: (CreateAccountResponse) -> Unit, onError: (Throwable) -> Unit)

    fun linkExtUser(auth: String, body: LinkExtUserBody, onSuccess: (LinkExtUserResponse) -> Unit, onError: (Throwable) -> Unit)

    fun initiatePasswordRecovery(email: String, onSuccess: Action, onError: Consumer<in Throwable>)

    fun instaAccessToken(clientId: String,
                         clientSecret: String,
                         grantType: String,
                         redirectUri: String,
                         code: String,
                         onSuccess: (InstaResponse) -> Unit,
                         onError: (Throwable) -> Unit)

    fun instaLogOut(onSuccess: Action, onError: Consumer<in Throwable>)
}
