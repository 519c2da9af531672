package ru.lorvimex.tds.sdk.network;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * Http-клиент для отправки сообщений в Access Control Server (ACS)
 */
final public class AcsHttpClient {
    public final OkHttpClient client;

    public AcsHttpClient() {
        // Defaults are 30 s to connect, 10 s to read and 10 s to write.
        this.client = createClient(30, 10, 10);
    }

    /**
     * Создает OkHttp-клиент, предназначенный для отправки POST-запросов в ACS
     *
     * @param connectionTimeoutSec таймаут установки соединения
     * @param readTimeoutSec       таймаут ожидания ответа
     * @param writeTimeoutSec      таймаут отправки данных
     * @return OkHttp-клиент
     */
    public static OkHttpClient createClient(long connectionTimeoutSec, long readTimeoutSec, long writeTimeoutSec) {
        // Только TLS v1.2 с ограниченным набором шифров
        final ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build();

        // The pool keeps at most 5 idle connections, each for twice the connection timeout, which
        // is 60 s with the defaults. Only the single spec above is allowed, so a server that
        // offers none of its TLS 1.2 suites fails the handshake.
        return new OkHttpClient.Builder()
                .connectTimeout(connectionTimeoutSec, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSec, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 2 * connectionTimeoutSec, TimeUnit.SECONDS))
                .connectionSpecs(Collections.singletonList(cs))
                .build();
    }

    /**
     * Отправляет POST-сообщение в ACS
     *
     * @param url       адрес
     * @param body      тело сообщения
     * @param mediaType "application/json" или "application/jose" для разных сценариев
     * @return http-ответ
     * @throws IOException
     */
    public Response post(final String url, final String body, final MediaType mediaType) throws IOException {
        // The call is synchronous and blocks the calling thread until a response or timeout. The
        // caller owns the returned Response.
        final Request request = new Request.Builder().url(url).post(RequestBody.create(mediaType, body.getBytes())).build();
        return client.newCall(request).execute();
    }
}
