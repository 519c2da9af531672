/*
 * Tests JoseUtils' JWS verification and JWE encryption with keys and certificates that the
 * Certificates helper makes for each test instance. A PS256 JWS that carries the ACS certificate
 * in its x5c header must verify under the root that issued that certificate, and must be refused
 * under an unrelated root. A JWE made with a direct AES key and a JWE made by ECDH must each
 * decrypt back to their plaintext.
 */
package ru.lorvimex.tds.sdk.crypto

import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jose.util.Base64
import com.nimbusds.jwt.JWTClaimsSet
import errors.TdsProcessingException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tdsserver.Certificates
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class JoseUtilsTest {
    private val rootKeys = Certificates.rsaKeyPair()
    private val root = Certificates.selfSigned(rootKeys, "Test DS CA")
    private val acsKeys = Certificates.rsaKeyPair()
    /**
     * The ACS certificate is signed with rootKeys.private, so its chain leads to root.
     */
    private val acsCert = Certificates.issue(acsKeys, "Test ACS", root, rootKeys.private, false)
    private val signedContent = """{"acsURL":"https://127.0.0.1/acs"}"""
    /**
     * The payload is signed with the ACS private key, and the header carries only the ACS
     * certificate. Verification therefore has to link that certificate to the root passed in.
     */
    private val jws = JWSObject(
        JWSHeader.Builder(JWSAlgorithm.PS256).x509CertChain(listOf(Base64.encode(acsCert.encoded))).build(),
        Payload(signedContent),
    ).apply { sign(RSASSASigner(acsKeys.private)) }.serialize()

    @Test
    fun verifiesJwsSignedUnderRoot() {
        assertEquals(signedContent, JoseUtils.verifyJwsSignature(jws, root))
    }

    @Test
    fun rejectsChainOfAnotherRoot() {
        val otherRoot = Certificates.selfSigned(Certificates.rsaKeyPair(), "Other CA")
        // The chain does not lead to otherRoot, so verification must throw rather than return the
        // payload.
        val e = assertThrows(TdsProcessingException::class.java) { JoseUtils.verifyJwsSignature(jws, otherRoot) }
        // The exception message is asserted word for word, so rewording it in JoseUtils breaks
        // this test.
        assertEquals("ACS certificate verification failed", e.message)
    }

    @Test
    fun directKeyJweRoundTrip() {
        // A 32-byte key gives AES-256.
        val key = SecretKeySpec(ByteArray(32) { (it * 7).toByte() }, "AES")
        val jwe = JoseUtils.encryptJweWithDirectKey("""{"messageType":"CReq"}""", "acs-1", key, 1)
        assertEquals("""{"messageType":"CReq"}""", JoseUtils.decryptJwe(jwe, key))
    }

    @Test
    fun ecdhJweDecryptsWithDerivedKey() {
        // The recipient's pair comes from the same generator the SDK uses for its own ephemeral
        // keys.
        val recipient = JoseUtils.generateEphemeralKeyPair()
        val jwe = JoseUtils.encryptJweWithEcdh("""{"sub":"device"}""", recipient.public as ECPublicKey, "A000000658")

        // Takes the sender's ephemeral public key from the JWE header, as a receiver would, so the
        // shared key can be derived.
        val epk = JWEObject.parse(jwe).header.ephemeralPublicKey.toECKey().toECPublicKey()
        // The id string must match the one passed to encryptJweWithEcdh. The test relies on both
        // sides deriving the same key from it.
        val key = JoseUtils.deriveEcdhSecretKey(epk, recipient.private as ECPrivateKey, "A000000658")
        assertEquals("device", JWTClaimsSet.parse(JoseUtils.decryptJwe(jwe, key)).subject)
    }
}
