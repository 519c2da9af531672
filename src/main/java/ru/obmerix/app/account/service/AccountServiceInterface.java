/*
 * Callback form of the account calls: an implementation runs each request and reports to the
 * passed handlers instead of returning a stream. Calls that yield a body take Kotlin function
 * types, so Kotlin lambdas fit directly. The confirm and edit calls yield no body and take RxJava
 * Action and Consumer, which match Completable's subscribe.
 */
package ru.obmerix.app.account.service;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import ru.obmerix.app.account.model.AccountResponse;
import ru.obmerix.app.account.model.EditAccountBody;
import ru.obmerix.app.main.model.ConfirmationResponse;

public interface AccountServiceInterface {
    void fetchAccount(String auth, Function1<? super AccountResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void requestEmailConfirmation(String auth, String newEmail, Function1<? super ConfirmationResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void confirmEmail(String auth, String code, Action onSuccess, Consumer<? super Throwable> onError);

    void requestPhoneConfirmation(String auth, String newMobile, Function1<? super ConfirmationResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void confirmPhone(String auth, String code, Action onSuccess, Consumer<? super Throwable> onError);

    void editAccount(String auth, EditAccountBody body, Action onSuccess, Consumer<? super Throwable> onError);
}
