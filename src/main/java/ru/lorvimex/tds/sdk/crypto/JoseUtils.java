package ru.lorvimex.tds.sdk.crypto;

import com.nimbusds.jose.crypto.impl.k_2;

import errors.TdsProcessingException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKey;

import l4.d_2;
import l4.f_2;
import l4.i_2;
import l4.m_2;
import l4.n_2;
import l4.p_2;
import l4.r_2;
import l4.s_2;
import l4.v_2;

import m4.c_2;
import m4.e_2;

import ru.lorvimex.tds.sdk.jwe.DirectKeyEncrypter;
import ru.lorvimex.tds.sdk.log.LogLevel;
import ru.lorvimex.tds.sdk.log.Logger;

import s4.b_2;

/**
 * JOSE helpers: signed data verification, JWE encryption and decryption, and ephemeral EC keys.
 * Failures are rethrown as TdsProcessingException, in most methods after logging.
 */
public class JoseUtils {
    static {
        // Заменяем зарегистрированный провайдер "BC" встроенным
        Security.removeProvider("BC");
        Security.addProvider(n4.a_2.a());
    }

    /**
     * Returns the payload only after every certificate in the chain is within its validity dates,
     * the chain verifies up to rsaPublicCert, and the signature verifies with the first
     * certificate's key.
     */
    public static String verifyJwsSignature(String jwsData, X509Certificate rsaPublicCert) throws TdsProcessingException {
        r_2 parsedJws;
        try {
            parsedJws = r_2.l(jwsData);
        } catch (ParseException ex) {
            Logger.log(LogLevel.ERROR, "JWS parse error", ex);
            throw new TdsProcessingException("JWS parsing failed");
        }

        // If the chain is empty, both loops below do nothing, and certChain.get(0) later throws
        // IndexOutOfBoundsException. That exception is not converted to TdsProcessingException.
        List<r4.a_2> acsPath = parsedJws.h().g();
        X509Certificate[] acsChain = new X509Certificate[acsPath.size()];
        for (int i = 0; i < acsChain.length; i++) {
            acsChain[i] = r4.o_2.a(acsPath.get(i).b());
        }

        // Every certificate is checked against the current clock before any signature check, so
        // date problems get their own error messages.
        for (X509Certificate acsCert : acsChain) {
            try {
                acsCert.checkValidity();
            } catch (final CertificateExpiredException ex) {
                Logger.log(LogLevel.ERROR, "ACS certificate expired", ex);
                throw new TdsProcessingException("ACS certificate expired");
            } catch (final CertificateNotYetValidException ex) {
                Logger.log(LogLevel.ERROR, "ACS certificate not yet valid", ex);
                throw new TdsProcessingException("ACS certificate not yet valid");
            }
        }

        // Element i must be signed by element i+1, and the last must be signed by rsaPublicCert.
        // For example, with [leaf, intermediate], the leaf is verified with the intermediate's key
        // and the intermediate with rsaPublicCert's key. Any failure becomes one generic error.
        try {
            for (int i = 0; i < acsChain.length; i++) {
                if (i + 1 < acsChain.length) {
                    acsChain[i].verify(acsChain[i + 1].getPublicKey());
                } else {
                    acsChain[i].verify(rsaPublicCert.getPublicKey());
                }
            }
        } catch (final Exception ex) {
            Logger.log(LogLevel.ERROR, "ACS certificate verification failed", ex);
            throw new TdsProcessingException("ACS certificate verification failed");
        }

        // certChain is the same list as acsPath, read again. The signing key always comes from
        // index 0.
        try {
            l4.a_2 algorithm = parsedJws.h().h();
            List<r4.a_2> certChain = parsedJws.h().g();
            s_2 jwsVerifier;

            // Two accepted algorithm values need an RSA key and one needs an EC key. The casts
            // require the certificate's key to be of that type.
            if (algorithm.equals(p_2.n) || algorithm.equals(p_2.e)) {
                jwsVerifier = new e_2((RSAPublicKey) r4.o_2.a(certChain.get(0).b()).getPublicKey());
            } else {
                if (algorithm.equals(p_2.h)) {
                    jwsVerifier = new c_2((ECPublicKey) r4.o_2.a(certChain.get(0).b()).getPublicKey());
                } else {
                    Logger.log(LogLevel.ERROR, "Unsupported algorithm: " + algorithm);
                    throw new TdsProcessingException("Unsupported algorithm");
                }
            }
            // Passes the same provider call used in the static block to the verifier.
            jwsVerifier.getJCAContext().c(n4.a_2.a());
            // A false result, not only an exception, signals a bad signature.
            if (!parsedJws.p(jwsVerifier)) {
                Logger.log(LogLevel.ERROR, "JWS validation failed");
                throw new TdsProcessingException("JWS validation failed");
            }
        } catch (final f_2 ex) {
            Logger.log(LogLevel.ERROR, "JWS validation error", ex);
            throw new TdsProcessingException("JWS validation error");
        }

        return parsedJws.b().toString();
    }

    public static String encryptJweWithDirectKey(String jweData, String type, SecretKey encryptionKey, byte kid) {
        try {
            m_2 jweHeader = new m_2.a_2(i_2.h, d_2.b).m(type).d();
            n_2 psd2Jwe = new n_2(jweHeader, new v_2(jweData));

            // Only the first 32 key bytes are used. A 64-byte key is cut to bytes 0–31. A key
            // shorter than 32 bytes is zero-padded by copyOfRange.
            psd2Jwe.g(new DirectKeyEncrypter(Arrays.copyOfRange(encryptionKey.getEncoded(), 0, 32), kid));

            return psd2Jwe.w();
        } catch (final f_2 ex) {
            Logger.log(LogLevel.ERROR, "Error on parse JWE object", ex);
            throw new TdsProcessingException("Error on parse JWE object");
        }
    }

    public static String encryptJweWithEcdh(String payload, ECPublicKey recipientPublicKey, String apu) throws TdsProcessingException {
        try {
            // Parsed only to check the payload format
            b_2.e(payload);
            // A fresh ephemeral key pair is made for each call. The private half is only used for
            // derivation here, and the public half goes into the header as a JWK.
            final KeyPair tdsEphemeralKeys = generateEphemeralKeyPair();
            final SecretKey sharedSecret = deriveEcdhSecretKey(recipientPublicKey, (ECPrivateKey) tdsEphemeralKeys.getPrivate(), apu);
            final q4.d_2 jwkEpk = new q4.b_2.a_2(q4.a_2.a, (ECPublicKey) tdsEphemeralKeys.getPublic()).a();
            final m_2 jweHeader = new m_2.a_2(i_2.h, d_2.b)
                    .i(q4.b_2.G(jwkEpk.l())).d();
            final n_2 jwe = new n_2(jweHeader, new v_2(payload));
            jwe.g(new m4.b_2(sharedSecret));
            return jwe.w();
        } catch (final Exception ex) {
            Logger.log(LogLevel.ERROR, "Unable to encrypt data", ex);
            throw new TdsProcessingException("Unable to encrypt data", ex);
        }
    }

    public static String encryptJweWithRsa(String payload, RSAPublicKey recipientPublicKey) throws TdsProcessingException {
        try {
            final b_2 message = b_2.e(payload);
            // If the payload does not parse, that is also reported as "Unable to encrypt data".
            final n_2 jwe = new s4.a_2(new m_2(i_2.d, d_2.b), message);
            jwe.g(new m4.d_2(recipientPublicKey));
            return jwe.w();
        } catch (final Exception ex) {
            Logger.log(LogLevel.ERROR, "Unable to encrypt data", ex);
            throw new TdsProcessingException("Unable to encrypt data", ex);
        }
    }

    /**
     * cek is used directly on the parsed object. Parse errors and decryption errors both give the
     * same message, without the cause attached.
     */
    public static String decryptJwe(String jweData, SecretKey cek) {
        try {
            final n_2 psd2Jwe = n_2.t(jweData);
            psd2Jwe.f(new m4.a_2(cek));
            return psd2Jwe.b().toString();
        } catch (final ParseException | f_2 ex) {
            Logger.log(LogLevel.ERROR, "Error on parse JWE object", ex);
            throw new TdsProcessingException("Error on parse JWE object");
        }
    }

    public static KeyPair generateEphemeralKeyPair() throws TdsProcessingException {
        // The curve is q4.a_2.a, the same value this class uses when building JWKs. A new
        // SecureRandom is created on every call.
        final ECGenParameterSpec kpgParams = new ECGenParameterSpec(q4.a_2.a.d());
        try {
            final KeyPairGenerator tdsEphemeralKeyGenerator = KeyPairGenerator.getInstance("EC");
            tdsEphemeralKeyGenerator.initialize(kpgParams, new SecureRandom());
            return tdsEphemeralKeyGenerator.generateKeyPair();
        } catch (final Exception ex) {
            Logger.log(LogLevel.ERROR, "Unable to generate ephemeral key pair", ex);
            throw new TdsProcessingException("Unable to generate ephemeral key pair", ex);
        }
    }

    /**
     * Derives a 256-bit key with SHA-256 from the raw ECDH secret. apu is the only caller-supplied
     * input, so both sides must pass the same apu to get the same key. Unlike the other methods,
     * this one does not log on failure.
     */
    public static SecretKey deriveEcdhSecretKey(ECPublicKey recipientPublicKey, ECPrivateKey senderPrivateKey, String apu) {
        try {
            final SecretKey sharedSecret = com.nimbusds.jose.crypto.impl.p_2.a(recipientPublicKey, senderPrivateKey, null);
            final k_2 jweProcessor = new k_2("SHA-256");
            return jweProcessor.f(sharedSecret, 256, k_2.k(null), k_2.g(null), k_2.g(r4.c_2.e(apu)), k_2.i(256), k_2.j());
        } catch (final Exception ex) {
            throw new TdsProcessingException("Unable to generate ECDH secret", ex);
        }
    }

    /**
     * The returned JWK contains the private key as well as the public one.
     */
    public static q4.d_2 toEcPrivateJwk(final KeyPair keyPair) throws TdsProcessingException {
        try {
            return new q4.b_2.a_2(q4.a_2.a, (ECPublicKey) keyPair.getPublic())
                    .b((ECPrivateKey) keyPair.getPrivate()).a();
        } catch (final Exception ex) {
            Logger.log(LogLevel.ERROR, "Unable to convert key pair to JWK", ex);
            throw new TdsProcessingException("Unable to convert key pair to JWK", ex);
        }
    }
}
