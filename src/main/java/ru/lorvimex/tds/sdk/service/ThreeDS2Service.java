/*
 * Stores the setup passed to initialize, plus a CertificatesProvider set separately. Each
 * Transaction is built with the certificates that this provider returns for the DS ID.
 * setCertificatesProvider has to be called before createTransaction. It has to be called again
 * after cleanup, because cleanup clears the provider along with the other stored state.
 */
package ru.lorvimex.tds.sdk.service;

import android.content.Context;

import ru.lorvimex.tds.sdk.crypto.CertificatesProvider;
import ru.lorvimex.tds.sdk.transaction.Transaction;
import spec.UiCustomization;

/**
 * Сервис 3DS SDK: инициализация и создание транзакций с сертификатами DS из CertificatesProvider
 */
public class ThreeDS2Service implements spec.ThreeDS2Service {
    private CertificatesProvider certificatesProvider;
    private spec.ConfigParameters configParameters;
    private String locale;
    private UiCustomization uiCustomization;

    public void setCertificatesProvider(final CertificatesProvider certificatesProvider) {
        this.certificatesProvider = certificatesProvider;
    }

    @Override
    public void initialize(final Context applicationContext, final spec.ConfigParameters configParameters,
                           final String locale, final UiCustomization uiCustomization) {
        // initialize only stores these values; applicationContext is not kept.
        this.configParameters = configParameters;
        this.locale = locale;
        this.uiCustomization = uiCustomization;
    }

    @Override
    public void cleanup(final Context applicationContext) {
        certificatesProvider = null;
        configParameters = null;
        locale = null;
        uiCustomization = null;
    }

    @Override
    public Transaction createTransaction(final String directoryServerID, final String messageVersion) {
        // Certificates are fetched here, once per transaction, so a provider change takes effect
        // on the next call.
        return new Transaction(directoryServerID, messageVersion, certificatesProvider.getCerts(directoryServerID));
    }
}
