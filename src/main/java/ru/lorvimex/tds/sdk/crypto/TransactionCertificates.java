/*
 * Holds the DS certificate and root CA certificate pair that CertificatesProvider.getCerts returns
 * and that each Transaction receives when it is built.
 */
package ru.lorvimex.tds.sdk.crypto;

import java.security.cert.X509Certificate;

/**
 * Сертификаты DS и корневого CA для транзакции
 */
public class TransactionCertificates {
    public final X509Certificate dsCertificate;
    public final X509Certificate caCertificate;

    public TransactionCertificates(final X509Certificate dsCertificate, final X509Certificate caCertificate) {
        this.dsCertificate = dsCertificate;
        this.caCertificate = caCertificate;
    }
}
