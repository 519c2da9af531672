package ru.obmerix.app.ticket.address.service;

import c6.w_2;

import k6.l_2;

import ru.obmerix.app.ticket.address.model.CountryCodes;

public interface AddressServiceInterface {
    /**
     * A slash in fileName is percent-encoded by Retrofit, not treated as a subpath.
     */
    void getPhoneMasks(String fileName, l_2<? super CountryCodes, w_2> onSuccess, l_2<? super Throwable, w_2> onError);
}
