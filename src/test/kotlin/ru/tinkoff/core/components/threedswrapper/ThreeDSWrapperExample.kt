package ru.tinkoff.core.components.threedswrapper

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.RuntimeEnvironment
import ru.lorvimex.tds.sdk.model.ChallengeRequest
import ru.lorvimex.tds.sdk.network.AcsHttpClient
import ru.lorvimex.tds.sdk.network.AcsMessenger
import ru.tinkoff.core.components.threedswrapper.ThreeDSWrapper.Companion.addSdkAppId
import ru.tinkoff.core.components.threedswrapper.ThreeDSWrapper.Companion.closeQuietly
import tdskeystore.AndroidKeyStoreProvider
import tdsserver.AcsServer
import tdsserver.Certificates
import java.security.SecureRandom
import javax.crypto.spec.SecretKeySpec

/** The README's example, hosted by Robolectric: mvn -B -q -o test -Dtest=ThreeDSWrapperExample */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, as the ACS stand-in's trust set-up needs
class ThreeDSWrapperExample {
    @Test
    fun run() {
        AndroidKeyStoreProvider.install() // the host's keystore (Robolectric has none)
        val sessionKey = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES")
        AcsServer(sessionKey).use { acs -> // ACS and certificate host stand-in, HTTPS on 127.0.0.1
            val context = RuntimeEnvironment.getApplication()

            val wrapper = ThreeDSWrapper() // the embedded test certificates
            wrapper.initialize(context, ThreeDSWrapper.createConfigParameters { addSdkAppId("example-app") }, "ru-RU", null)
            wrapper.getCertEntries().forEach { println("${it.dsId}: DS ${it.dsCert?.certHash}, CA ${it.caCert?.certHash}") }

            acs.putFile("/mir-ds.cer", Certificates.selfSigned(Certificates.rsaKeyPair(), "New MIR DS").encoded)
            val code = wrapper.updateCertificate("A000000658", ThreeDSWrapper.CertType.DS, acs.url("/mir-ds.cer"))
            // The printed subject shows whether getCerts now returns the downloaded certificate
            // rather than the embedded one.
            println("update MIR DS certificate: $code, now ${wrapper.getCerts("A000000658")!!.dsCertificate.subjectX500Principal}")

            val transaction = wrapper.createTransaction("A000000658", "2.1.0")
            val creq = ChallengeRequest().apply {
                threeDSServerTransID = "server-1"
                acsTransID = "acs-1"
                sdkTransID = "sdk-1"
                sdkCounterStoA = "001"
                challengeDataEntry = AcsServer.OTP
            }
            val cres = AcsMessenger(AcsHttpClient(), ObjectMapper()).parseCRes(acs.acsUrl(), creq, sessionKey)
            println("CRes: transStatus ${cres.transStatus}, challengeCompletionInd ${cres.challengeCompletionInd}")

            // The transaction is closed before cleanup, still inside use, so the server is up for
            // every step.
            transaction.closeQuietly()
            wrapper.cleanup(context)
        }
    }
}
