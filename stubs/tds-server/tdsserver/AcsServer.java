// Stand-in for a 3-D Secure ACS (Access Control Server), which can't be had, and for the host a directory
// server's certificates are downloaded from. It serves HTTPS on 127.0.0.1 with a self-signed certificate made
// at start-up, and makes this JVM's default trust store trust it (AcsHttpClient and a default OkHttpClient
// then accept it) until close().
//   POST /acs, application/jose: a CReq, JWE-encrypted with the session key (alg "dir"). It is answered with a
//     CRes encrypted with the same key, worked out from the request: challengeCancel -> transStatus N;
//     challengeDataEntry equal to OTP -> Y, another entry -> N; no entry -> the challenge (completion N).
//     A CReq that does not decrypt (302) or lacks a required element (201) is answered with an Erro message.
//     Each decrypted CReq is kept in receivedCReqs.
//   POST /acs, application/json: an Erro message from the SDK; kept in receivedErrors.
//   GET /<path>: the bytes put with putFile (an empty array gives an empty body), else 404.
package tdsserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.SecretKey;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AcsServer implements Closeable {
    /**
     * The one code that passes, and it is printed in challengeInfoText; an issuer's ACS sends the
     * cardholder a one-time code by another channel and does not show it on the challenge screen.
     */
    public static final String OTP = "1234";
    private static final String[] TRUST_PROPERTIES =
            {"javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"};
    private static final String[] REQUIRED = {"messageVersion", "threeDSServerTransID", "acsTransID", "sdkTransID", "sdkCounterStoA"};

    private final SecretKey sessionKey;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final String[] previousTrust = new String[TRUST_PROPERTIES.length];
    private final File trustStore;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Erro messages the SDK posted, as JSON text. */
    public final List<String> receivedErrors = new CopyOnWriteArrayList<>();
    /** Decrypted CReqs, as JSON text. */
    public final List<String> receivedCReqs = new CopyOnWriteArrayList<>();
    /** Waited before each answer, to let a client time out. */
    public volatile long responseDelayMillis;

    public AcsServer(SecretKey sessionKey) throws Exception {
        this.sessionKey = sessionKey;
        final KeyPair keys = Certificates.rsaKeyPair();
        final X509Certificate cert = Certificates.issue(keys, "127.0.0.1", null, keys.getPrivate(), false, "127.0.0.1");
        final char[] password = "changeit".toCharArray();

        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("acs", keys.getPrivate(), password, new Certificate[]{cert});
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        final SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE"); // the JDK's TLS, also where Robolectric puts Conscrypt first
        sslContext.init(kmf.getKeyManagers(), null, null);

        final KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("acs", cert);
        trustStore = File.createTempFile("acs-trust", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, password);
        }
        final String[] trust = {trustStore.getPath(), "PKCS12", new String(password)};
        for (int i = 0; i < TRUST_PROPERTIES.length; i++) {
            previousTrust[i] = System.getProperty(TRUST_PROPERTIES[i]);
            System.setProperty(TRUST_PROPERTIES[i], trust[i]);
        }

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String acsUrl() {
        return url("/acs");
    }

    public void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
        for (int i = 0; i < TRUST_PROPERTIES.length; i++) {
            if (previousTrust[i] == null) {
                System.clearProperty(TRUST_PROPERTIES[i]);
            } else {
                System.setProperty(TRUST_PROPERTIES[i], previousTrust[i]);
            }
        }
        trustStore.delete();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (responseDelayMillis > 0) {
                Thread.sleep(responseDelayMillis);
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                final byte[] file = files.get(exchange.getRequestURI().getPath());
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/pkix-cert", file);
                }
            } else if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/json")) {
                receivedErrors.add(body);
                send(exchange, 200, "text/plain", new byte[0]);
            } else {
                final String answer = answerCReq(body);
                send(exchange, 200, answer.startsWith("{") ? "application/json" : "application/jose",
                        answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private String answerCReq(String jwe) throws Exception {
        final ObjectNode creq;
        try {
            final JWEObject object = JWEObject.parse(jwe);
            object.decrypt(new DirectDecrypter(sessionKey));
            creq = (ObjectNode) mapper.readTree(object.getPayload().toString());
            receivedCReqs.add(object.getPayload().toString());
        } catch (Exception e) {
            return error("302", "Data Decryption Failure", "CReq can't be decrypted with the session key");
        }
        for (String name : REQUIRED) {
            if (!creq.hasNonNull(name)) {
                return error("201", "Required Data Element Missing", name);
            }
        }
        final ObjectNode cres = mapper.createObjectNode();
        cres.put("messageType", "CRes");
        for (String name : new String[]{"messageVersion", "threeDSServerTransID", "acsTransID", "sdkTransID"}) {
            cres.set(name, creq.get(name));
        }
        // The SDK's counter is echoed back and none is checked; under EMV 3-D Secure the ACS keeps
        // its own CRes counter and checks that sdkCounterStoA comes in order.
        cres.put("acsCounterAtoS", creq.get("sdkCounterStoA").asText());
        if (creq.hasNonNull("challengeCancel")) {
            cres.put("challengeCompletionInd", "Y").put("transStatus", "N");
        } else if (creq.hasNonNull("challengeDataEntry")) {
            // One wrong entry ends the challenge with N; an EMV 3-D Secure ACS may instead answer
            // with the challenge again.
            final boolean valid = OTP.equals(creq.get("challengeDataEntry").asText());
            cres.put("challengeCompletionInd", "Y").put("transStatus", valid ? "Y" : "N");
        } else {
            cres.put("challengeCompletionInd", "N").put("acsUiType", "01")
                    .put("challengeInfoText", "Enter the code sent to you (" + OTP + ")");
        }
        final JWEObject answer = new JWEObject(
                new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256).keyID(creq.get("acsTransID").asText()).build(),
                new Payload(mapper.writeValueAsString(cres)));
        answer.encrypt(new DirectEncrypter(sessionKey));
        return answer.serialize();
    }

    private String error(String code, String description, String detail) throws IOException {
        final ObjectNode erro = mapper.createObjectNode();
        // The version is fixed and no transaction IDs are sent; an EMV 3-D Secure Erro message
        // also carries the threeDSServerTransID and, where known, the acsTransID and sdkTransID.
        erro.put("messageType", "Erro").put("messageVersion", "2.1.0").put("errorCode", code)
                .put("errorComponent", "A").put("errorDescription", description).put("errorDetail", detail)
                .put("errorMessageType", "CReq");
        return mapper.writeValueAsString(erro);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
