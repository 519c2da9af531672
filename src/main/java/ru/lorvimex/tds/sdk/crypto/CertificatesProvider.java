package ru.lorvimex.tds.sdk.crypto;

/**
 * Источник сертификатов DS и корневого CA для транзакции по идентификатору DS
 */
public interface CertificatesProvider {
    TransactionCertificates getCerts(String dsId);
}
