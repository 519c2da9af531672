/*
 * Callback form of the payment gateway calls: each takes an onSuccess function for the parsed
 * result and an onError function for any Throwable. processTransaction combines authenticate and
 * createTransaction. It hands both results to onSuccess as one Pair, with the CsrfToken first and
 * the CreateTransactionResponse second.
 */
package ru.obmerix.app.ticket.payment.service;

import kotlin.Pair;
import kotlin.Unit;

import java.util.Map;

import kotlin.jvm.functions.Function1;

import ru.obmerix.app.ticket.payment.model.AuthRequestBody;
import ru.obmerix.app.ticket.payment.model.CreateTransactionResponse;
import ru.obmerix.app.ticket.payment.model.CreateTxnRequestBody;
import ru.obmerix.app.ticket.payment.model.CsrfToken;
import ru.obmerix.app.ticket.payment.model.GetTxnStatusRequestBody;
import ru.obmerix.app.ticket.payment.model.GetTxnStatusResponse;

public interface PaymentServiceInterface {
    void getConfig(Function1<? super Map<String, String>, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void authenticate(String authorization, AuthRequestBody body, Function1<? super CsrfToken, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void createTransaction(String authorization, CreateTxnRequestBody body, Function1<? super CreateTransactionResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void getTxnStatus(String authorization, GetTxnStatusRequestBody body, Function1<? super GetTxnStatusResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    /**
     * PaymentPresenter reads the csrf token from the pair's first element, so the order of the
     * Pair's type arguments matters to callers.
     */
    void processTransaction(String authorization, AuthRequestBody authRequestBody, CreateTxnRequestBody createTxnRequestBody, Function1<? super Pair<CsrfToken, CreateTransactionResponse>, Unit> onSuccess, Function1<? super Throwable, Unit> onError);
}
