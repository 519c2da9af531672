/*
 * Checks ThreeDSWrapper against a local AcsServer that serves certificate files. Before each test,
 * the keystore provider is installed, a new server is started and a wrapper is initialized with
 * default config parameters; the server is closed after each test. The tests cover a DS
 * certificate update and the entries and transaction certificates that follow from it. They also
 * cover updateCertificate's result codes for served, missing, empty and malformed files, getCerts
 * failing where an entry has no DS certificate, and a downloaded DS certificate replacing an
 * embedded one.
 */
package ru.tinkoff.core.components.threedswrapper

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.RuntimeEnvironment
import ru.lorvimex.tds.sdk.transaction.Transaction
import ru.tinkoff.core.components.threedswrapper.ThreeDSWrapper.CertType
import spec.SDKNotInitializedException
import spec.SDKRuntimeException
import tdskeystore.AndroidKeyStoreProvider
import tdsserver.AcsServer
import tdsserver.Certificates
import java.security.cert.X509Certificate
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, as the ACS stand-in's trust set-up needs
class ThreeDSWrapperTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: AcsServer
    private lateinit var wrapper: ThreeDSWrapper

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        server = AcsServer(SecretKeySpec(ByteArray(32), "AES"))
        wrapper = ThreeDSWrapper()
        wrapper.initialize(context, ThreeDSWrapper.createConfigParameters(null), "ru-RU", null)
    }

    @After
    fun tearDown() = server.close()

    /**
     * The URL is computed first and the content is registered under the same path, so the returned
     * URL serves exactly these bytes.
     */
    private fun serve(path: String, content: ByteArray): String = server.url(path).also { server.putFile(path, content) }

    private fun newCert(): X509Certificate = Certificates.selfSigned(Certificates.rsaKeyPair(), "New DS")

    @Test
    fun initializeUpdateCreateTransactionCleanup() {
        val cert = newCert()
        // A result of 0 is success, as updateCertificateResultCodes also asserts.
        assertEquals(0, wrapper.updateCertificate("A000000333", CertType.DS, serve("/up-ds.cer", cert.encoded)))

        val entries = wrapper.getCertEntries().associateBy { it.dsId }
        // The downloaded DS adds A000000333 to the embedded entries.
        assertEquals(setOf("A000000003", "A000000004", "A000000658", "A000000333", "mock"), entries.keys)
        // A000000003 is listed but has no DS certificate, which is why getCerts throws for it in
        // getCertsThrowsForMissingCertificate.
        assertNull(entries.getValue("A000000003").dsCert)
        assertEquals(entries.getValue("mock").caCert!!.certHash, entries.getValue("A000000658").caCert!!.certHash)

        // The cast to Transaction gives access to the certificates the transaction was built with.
        val transaction = wrapper.createTransaction("A000000333", "2.1.0") as Transaction
        assertEquals(cert, transaction.certificates.dsCertificate)
        // Only the DS certificate was downloaded, so the CA stays the embedded "UP Test Root CA".
        assertEquals("CN=UP Test Root CA", transaction.certificates.caCertificate.subjectX500Principal.name)

        wrapper.cleanup(context)
        assertFalse(wrapper.isInitialized())
        // After cleanup, createTransaction must throw SDKNotInitializedException instead of using
        // stale state.
        assertThrows(SDKNotInitializedException::class.java) { wrapper.createTransaction("A000000333", "2.1.0") }
    }

    @Test
    fun updateCertificateResultCodes() {
        assertEquals(0, wrapper.updateCertificate("mock", CertType.CA, serve("/ca.cer", newCert().encoded)))
        // A path with no file registered gives 1, an empty file gives 22 and bytes that do not
        // parse as a certificate give 23.
        assertEquals(1, wrapper.updateCertificate("mock", CertType.CA, server.url("/missing.cer")))
        assertEquals(22, wrapper.updateCertificate("mock", CertType.CA, serve("/empty.cer", ByteArray(0))))
        assertEquals(23, wrapper.updateCertificate("mock", CertType.CA, serve("/junk.cer", "junk".toByteArray())))
    }

    @Test
    fun getCertsThrowsForMissingCertificate() {
        assertThrows(SDKRuntimeException::class.java) { wrapper.getCerts("A000000003") }
    }

    @Test
    fun downloadedCertificateWinsOverEmbedded() {
        val cert = newCert()
        wrapper.updateCertificate("A000000658", CertType.DS, serve("/mir-ds.cer", cert.encoded))

        val certs = wrapper.getCerts("A000000658")!!
        assertEquals(cert, certs.dsCertificate)
        // Replacing the DS certificate leaves the CA as the one getCaCert reports for the same id.
        assertEquals(wrapper.getCaCert("A000000658"), certs.caCertificate)
    }
}
