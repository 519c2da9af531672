/*
 * Callback form of the phone mask request. It delivers the parsed country codes to onSuccess or
 * the failure to onError.
 */
package ru.obmerix.app.ticket.address.service;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import ru.obmerix.app.ticket.address.model.CountryCodes;

public interface AddressServiceInterface {
    void getPhoneMasks(String fileName, Function1<? super CountryCodes, Unit> onSuccess, Function1<? super Throwable, Unit> onError);
}
