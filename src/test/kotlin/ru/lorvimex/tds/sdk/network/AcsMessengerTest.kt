/*
 * Runs AcsMessenger against a local AcsServer that is given the same fixed AES session key. A full
 * challenge exchange must succeed and be followed by an error message sent in the background. A
 * server that answers too slowly must give TRANSACTION_TIMED_OUT, and an unreachable port must
 * give SYSTEM_CONNECTION_FAILURE. An error reply from the server must surface as
 * AcsErrorException. Each test gets a fresh server and messenger, and the server is closed after
 * each test.
 */
package ru.lorvimex.tds.sdk.network

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import ru.lorvimex.tds.sdk.error.AcsErrorException
import ru.lorvimex.tds.sdk.error.ProtocolErrorCode
import ru.lorvimex.tds.sdk.error.SdkException
import ru.lorvimex.tds.sdk.model.ChallengeRequest
import ru.lorvimex.tds.sdk.model.ErrorMessage
import ru.lorvimex.tds.sdk.model.TransactionStatus
import ru.lorvimex.tds.sdk.model.YesNoOption
import tdsserver.AcsServer
import java.net.ServerSocket
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, as the ACS stand-in's trust set-up needs
class AcsMessengerTest {
    /**
     * One key object goes to the server and to every parseCRes call, so both ends encrypt and
     * decrypt with the same key.
     */
    private val sessionKey = SecretKeySpec(ByteArray(32) { it.toByte() }, "AES")
    private lateinit var acs: AcsServer
    private lateinit var messenger: AcsMessenger

    @Before
    fun setUp() {
        acs = AcsServer(sessionKey)
        messenger = AcsMessenger(AcsHttpClient(), ObjectMapper())
    }

    @After
    fun tearDown() = acs.close()

    /**
     * Fills in the transaction ids and counter that each request carries. entry sets
     * challengeDataEntry and is null by default.
     */
    private fun creq(entry: String? = null) = ChallengeRequest().apply {
        threeDSServerTransID = "server-1"
        acsTransID = "acs-1"
        sdkTransID = "sdk-1"
        sdkCounterStoA = "001"
        challengeDataEntry = entry
    }

    @Test
    fun exchangesChallengeAndSendsError() {
        // The server's OTP is sent as the entry and is expected to give AUTH_SUCCESS.
        // whitelistingDataEntry is set so its serialisation can be checked below.
        val cres = messenger.parseCRes(acs.acsUrl(), creq(AcsServer.OTP).apply { whitelistingDataEntry = YesNoOption.YES }, sessionKey)
        assertEquals(TransactionStatus.AUTH_SUCCESS, cres.transStatus)
        assertEquals("acs-1", cres.acsTransID)
        // the cardholder's whitelisting answer goes under the protocol's element name
        assertTrue(acs.receivedCReqs.single().contains("\"whitelistingDataEntry\":\"Y\""))

        // The call returns before delivery, hence the polling for up to 5 seconds that follows.
        messenger.sendErrorAsync(acs.acsUrl(), ErrorMessage().apply { messageType = "Erro"; errorCode = "203" })
        val deadline = System.currentTimeMillis() + 5000
        while (acs.receivedErrors.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // single() also fails if the error message arrived more than once.
        assertTrue(acs.receivedErrors.single().contains("\"errorCode\":\"203\""))
    }

    @Test
    fun timeoutGivesTransactionTimedOut() {
        // the library's own client with 1 s timeouts instead of the default 10 s
        val client = AcsHttpClient()
        // Reflection replaces the messenger's client field with one from createClient(1, 1, 1).
        AcsHttpClient::class.java.getField("client").apply { isAccessible = true }
            .set(client, AcsHttpClient.createClient(1, 1, 1))
        // A 3-second server delay outlasts the 1-second timeouts, so the request must time out
        // instead of waiting.
        acs.responseDelayMillis = 3000

        val e = assertThrows(SdkException::class.java) {
            AcsMessenger(client, ObjectMapper()).parseCRes(acs.acsUrl(), creq(), sessionKey)
        }
        assertEquals(ProtocolErrorCode.TRANSACTION_TIMED_OUT, e.errorCode)
    }

    @Test
    fun ioFailureGivesSystemConnectionFailure() {
        // Binding port 0 picks a free port, and use closes it right away, so nothing listens there
        // when parseCRes connects.
        val closedPort = ServerSocket(0).use { it.localPort }
        val e = assertThrows(SdkException::class.java) {
            messenger.parseCRes("https://127.0.0.1:$closedPort/acs", creq(), sessionKey)
        }
        assertEquals(ProtocolErrorCode.SYSTEM_CONNECTION_FAILURE, e.errorCode)
    }

    @Test
    fun acsErroBecomesAcsErrorException() {
        val e = assertThrows(AcsErrorException::class.java) {
            // With acsTransID left null, the server is expected to reply with an error, code 201,
            // naming that element.
            messenger.parseCRes(acs.acsUrl(), creq().apply { acsTransID = null }, sessionKey)
        }
        assertEquals("201", e.errorCode)
        assertEquals("acsTransID", e.errorDetail)
    }
}
