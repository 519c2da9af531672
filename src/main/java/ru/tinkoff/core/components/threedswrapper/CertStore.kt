package ru.tinkoff.core.components.threedswrapper

import android.content.Context
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * Embedded certificates: the files named in the list, read from the APK assets. A null file name means no
 * certificate of that type for the dsId.
 */
class CertStore(context: Context, embeddedCerts: List<ThreeDSWrapper.EmbeddedCert>) {

    class EmbeddedCertificates(val dsId: String, val dsCert: X509Certificate?, val caCert: X509Certificate?)

    private val certificates: List<EmbeddedCertificates> = embeddedCerts.map {
        EmbeddedCertificates(
            it.dsId,
            it.dsFileName?.let { name -> readCert(context, name) },
            it.caFileName?.let { name -> readCert(context, name) },
        )
    }

    fun getDsCert(dsId: String): X509Certificate? = certificates.firstOrNull { it.dsId == dsId }?.dsCert

    fun getCaCert(dsId: String): X509Certificate? = certificates.firstOrNull { it.dsId == dsId }?.caCert

    fun getEmbeddedCerts(): List<EmbeddedCertificates> = certificates

    private fun readCert(context: Context, fileName: String): X509Certificate =
        context.assets.open(fileName).use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }
}
