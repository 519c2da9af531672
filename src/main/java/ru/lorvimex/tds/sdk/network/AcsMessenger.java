package ru.lorvimex.tds.sdk.network;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.crypto.SecretKey;

import okhttp3.MediaType;
import okhttp3.Response;

import ru.lorvimex.tds.sdk.async.AsyncExecutor;
import ru.lorvimex.tds.sdk.crypto.JoseUtils;
import ru.lorvimex.tds.sdk.error.AcsErrorException;
import ru.lorvimex.tds.sdk.error.ProtocolErrorCode;
import ru.lorvimex.tds.sdk.error.SdkException;
import ru.lorvimex.tds.sdk.model.ChallengeRequest;
import ru.lorvimex.tds.sdk.model.ChallengeResponse;
import ru.lorvimex.tds.sdk.model.ErrorMessage;
import ru.lorvimex.tds.sdk.model.MessageType;
import ru.lorvimex.tds.sdk.log.LogLevel;
import ru.lorvimex.tds.sdk.log.Logger;

/**
 * Класс для отправки сообщений в ACS
 */
public final class AcsMessenger {
    public final AcsHttpClient acsClient;
    public final ObjectMapper jsonMapper;
    /**
     * CReq goes out encrypted under the jose type. Error messages go out as plain JSON.
     */
    public static final MediaType joseMediaType = MediaType.parse("application/jose;charset=UTF-8");
    public static final MediaType jsonMediaType = MediaType.parse("application/json;charset=UTF-8");

    public AcsMessenger(final AcsHttpClient acsClient, final ObjectMapper jsonMapper) {
        this.acsClient = acsClient;
        this.jsonMapper = jsonMapper;
    }

    /**
     * Отправляет (CReq) в ACS и получает ответ (CRes) от ACS
     *
     * @param acsUrl        адрес ACS
     * @param challengeReq  объект сообщения CReq
     * @param sessionKey Сессионный ключ SDK для дешифровки шифрованного ответа CRes
     * @return объект сообщения CRes
     * @throws SdkException
     */
    public ChallengeResponse parseCRes(final String acsUrl, final ChallengeRequest challengeReq, final SecretKey sessionKey) throws SdkException, AcsErrorException {
        // sdkCounterStoA must be a decimal number from -128 to 127, so "001" gives 1. Anything
        // else throws NumberFormatException, which is not caught here.
        final byte counter = Byte.parseByte(challengeReq.sdkCounterStoA);
        final Response httpResponse = sendCReq(acsUrl, challengeReq, counter, sessionKey);
        // Throws AcsErrorException before any decryption when the ACS answers with a plain error
        // message.
        final String encryptedCres = readCRes(httpResponse);

        final String cRes = JoseUtils.decryptJwe(encryptedCres, sessionKey);
        Logger.log(LogLevel.DEBUG, "CRes: " + cRes);

        try {
            // A decrypted body that does not map to ChallengeResponse is reported as
            // DATA_FORMAT_INVALID.
            return jsonMapper.readValue(cRes, ChallengeResponse.class);
        } catch (JsonProcessingException ex) {
            Logger.log(LogLevel.ERROR, "Error on parse JWE object", ex);
            throw new SdkException(ProtocolErrorCode.DATA_FORMAT_INVALID, "Error on parse JWE object");
        }
    }

    /**
     * Асинхронно отправляет (CReq) в ACS и получает ответ (CRes) от ACS
     *
     * @param acsUrl        адрес ACS
     * @param challengeReq  объект сообщения CReq
     * @param sessionKey Сессионный ключ SDK для дешифровки шифрованного ответа CRes
     */
    public void sendCReqAsync(final String acsUrl, final ChallengeRequest challengeReq, final SecretKey sessionKey) {
        // Returns at once. The outcome is only logged and never reaches the caller.
        AsyncExecutor.executor.execute(() -> processCRes(acsUrl, challengeReq, sessionKey));
    }

    private void processCRes(final String acsUrl, final ChallengeRequest challengeReq, final SecretKey sessionKey) {
        // Every failure is caught and logged as a warning, including a bad counter or an ACS error
        // message. The decrypted CRes is only logged, never returned.
        try {
            final byte counter = Byte.parseByte(challengeReq.sdkCounterStoA);
            final Response httpResponse = sendCReq(acsUrl, challengeReq, counter, sessionKey);
            final String encryptedCres = readCRes(httpResponse);

            final String cRes = JoseUtils.decryptJwe(encryptedCres, sessionKey);
            Logger.log(LogLevel.DEBUG, "CRes: " + cRes);
        } catch (Exception ex) {
            Logger.log(LogLevel.WARNING, "Error on async sending error message", ex);
        }
    }

    /**
     * Асинхронно отсылает ErrorMessage на acsUrl
     *
     * @param acsUrl       адрес ACS
     * @param errorMessage сообщение об ошибке, переданное в ACS
     */
    public void sendErrorAsync(final String acsUrl, final ErrorMessage errorMessage) {
        // Fire-and-forget: serialization and network failures are only logged, and the response is
        // not read.
        AsyncExecutor.executor.execute(() -> sendError(errorMessage, acsUrl));
    }

    private void sendError(final ErrorMessage errorMessage, final String acsUrl) {
        try {
            final String json = jsonMapper.writeValueAsString(errorMessage);
            acsClient.post(acsUrl, json, jsonMediaType);
        } catch (Exception ex) {
            Logger.log(LogLevel.WARNING, "Error on async sending error message", ex);
        }
    }

    /**
     * Отправляет (CReq) в ACS
     *
     * @param acsUrl        адрес ACS
     * @param challengeReq  объект CReq
     * @param counter       счетчик (1, 2...)
     * @param sessionKey сессионный ключ SDK
     * @return http-ответ
     * @throws SdkException
     */
    public final Response sendCReq(final String acsUrl, final ChallengeRequest challengeReq, final byte counter, final SecretKey sessionKey) throws SdkException {
        // The counter and acsTransID are passed with the key when the serialized CReq is turned
        // into the posted body. Only that body and the transaction id reach the log.
        try {
            final String cReq = jsonMapper.writeValueAsString(challengeReq);
            // Открытый CReq может содержать введенный пользователем код, поэтому в лог он не пишется
            Logger.log(LogLevel.DEBUG, "CReq prepared, acsTransID: " + challengeReq.acsTransID);
            final String encryptedCreq = JoseUtils.encryptJweWithDirectKey(cReq, challengeReq.acsTransID, sessionKey, counter);
            Logger.log(LogLevel.DEBUG, "Encrypted CReq: " + encryptedCreq);
            return acsClient.post(acsUrl, encryptedCreq, joseMediaType);
        } catch (JsonProcessingException ex) {
            Logger.log(LogLevel.ERROR, "CReq serialization error", ex);
            throw new SdkException(ProtocolErrorCode.DATA_FORMAT_INVALID, "CReq serialization error");
        } catch (SocketTimeoutException ex) {
            // This handler comes before the IOException one because SocketTimeoutException is its
            // subclass. Timeouts map to 402, and other I/O errors, TLS handshake failures
            // included, map to 405.
            Logger.log(LogLevel.ERROR, "ACS timeout error", ex);
            throw new SdkException(ProtocolErrorCode.TRANSACTION_TIMED_OUT, "ACS timeout error");
        } catch (IOException ex) {
            Logger.log(LogLevel.ERROR, "ACS communication error", ex);
            throw new SdkException(ProtocolErrorCode.SYSTEM_CONNECTION_FAILURE, "ACS communication error");
        }
    }

    /**
     * Читает CRes
     *
     * @param httpResponse http-ответ на CReq, в теле которого находится CRes
     * @return тело полученного ответа
     * @throws SdkException
     * @throws AcsErrorException
     */
    public final String readCRes(final Response httpResponse) throws SdkException, AcsErrorException {
        // A missing response or a missing body is treated as an invalid received message (101).
        if (httpResponse == null || httpResponse.body() == null) {
            Logger.log(LogLevel.ERROR, "CRes is empty or no response from ACS");
            throw new SdkException(ProtocolErrorCode.RECEIVED_MESSAGE_INVALID, "CRes is empty or no response from ACS");
        }

        try {
            // string() consumes the body, so it can be read only once. The same text is both
            // checked and returned.
            final String body = httpResponse.body().string();
            Logger.log(LogLevel.DEBUG, "RAW CRes: " + body);

            try {
                // A JSON body whose messageType is "Erro" becomes AcsErrorException. A body that
                // does not parse as ErrorMessage, or has another type, is returned unchanged for
                // decryption.
                final ErrorMessage errorMessage = jsonMapper.readValue(body, ErrorMessage.class);
                if (MessageType.ERROR.strValue.equals(errorMessage.messageType)) {
                    throw new AcsErrorException(errorMessage.errorDescription, errorMessage.errorCode, errorMessage.errorDetail);
                }
            } catch (JsonProcessingException ex) {
                // Не обрабатываем
            }

            return body;
        } catch (IOException ex) {
            Logger.log(LogLevel.ERROR, "CRes reading error", ex);
            throw new SdkException(ProtocolErrorCode.RECEIVED_MESSAGE_INVALID, "CRes reading error");
        }
    }
}
