/*
 * Callback form of AuthApiInterface: each method runs the matching request and reports to the
 * passed handlers instead of returning a stream. The handlers are always the last two parameters.
 * Calls that yield a body take Kotlin Function1 handlers. initiatePasswordRecovery and instaLogOut
 * yield none and take RxJava Action and Consumer.
 */
package ru.obmerix.app.auth.service;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import ru.obmerix.app.auth.model.CreateAccountBody;
import ru.obmerix.app.auth.model.CreateAccountResponse;
import ru.obmerix.app.auth.model.ExtAuthBody;
import ru.obmerix.app.auth.model.ExtAuthResponse;
import ru.obmerix.app.auth.model.InstaResponse;
import ru.obmerix.app.auth.model.LinkExtUserBody;
import ru.obmerix.app.auth.model.LinkExtUserResponse;
import ru.obmerix.app.auth.model.LoginUserResponse;

public interface AuthServiceInterface {
    void loginUser(String auth, Function1<? super LoginUserResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void extAuth(ExtAuthBody body, Function1<? super ExtAuthResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void createAccount(CreateAccountBody body, Function1<? super CreateAccountResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void linkExtUser(String auth, LinkExtUserBody body, Function1<? super LinkExtUserResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void initiatePasswordRecovery(String email, Action onSuccess, Consumer<? super Throwable> onError);

    /**
     * The five strings come in the API's field order. Swapping two of them still compiles, so
     * callers must pass client ID, secret, grant type, redirect URI and code in exactly this
     * order.
     */
    void instaAccessToken(String clientId, String clientSecret, String grantType, String redirectUri, String code,
                          Function1<? super InstaResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void instaLogOut(Action onSuccess, Consumer<? super Throwable> onError);
}
