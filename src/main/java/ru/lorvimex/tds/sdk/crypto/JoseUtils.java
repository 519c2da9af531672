/*
 * Wraps Nimbus JOSE for signing checks and JWE encryption. verifyJwsSignature checks the
 * certificate chain in a JWS header against a given root before it checks the signature. Three
 * methods encrypt a payload: with a caller's direct key, with an ECDH-derived key, or with
 * RSA-OAEP-256. decryptJwe reverses the direct-key form. For ECDH, encryptJweWithEcdh calls
 * generateEphemeralKeyPair, then deriveEcdhSecretKey, then DirectEncrypter. It puts the ephemeral
 * public key in the header so the recipient can derive the same key. The static block swaps the
 * "BC" provider when the class loads, so every method runs after that swap.
 */
package ru.lorvimex.tds.sdk.crypto;

import com.nimbusds.jose.crypto.impl.ConcatKDF;
import com.nimbusds.jose.crypto.impl.ECDH;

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

import com.nimbusds.jose.Algorithm;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.crypto.bc.BouncyCastleProviderSingleton;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jose.util.X509CertUtils;
import com.nimbusds.jwt.EncryptedJWT;
import com.nimbusds.jwt.JWTClaimsSet;

import ru.lorvimex.tds.sdk.jwe.DirectKeyEncrypter;
import ru.lorvimex.tds.sdk.log.LogLevel;
import ru.lorvimex.tds.sdk.log.Logger;

public class JoseUtils {
    static {
        // Заменяем зарегистрированный провайдер "BC" встроенным
        Security.removeProvider("BC");
        // Re-registers the library's BouncyCastle singleton under "BC". addProvider appends it at
        // the lowest preference, so JCA lookups that name no provider still try earlier providers
        // first. The signature check below sets this instance explicitly.
        Security.addProvider(BouncyCastleProviderSingleton.getInstance());
    }

    /**
     * Returns the payload only after every certificate in the chain is within its validity dates,
     * the chain verifies up to rootCert, and the signature verifies with the first
     * certificate's key.
     */
    public static String verifyJwsSignature(String jwsData, X509Certificate rootCert) throws TdsProcessingException {
        JWSObject parsedJws;
        try {
            // A malformed compact string is logged here, but the ParseException is not attached to
            // the thrown TdsProcessingException.
            parsedJws = JWSObject.parse(jwsData);
        } catch (ParseException ex) {
            Logger.log(LogLevel.ERROR, "JWS parse error", ex);
            throw new TdsProcessingException("JWS parsing failed");
        }

        // The x5c entries are taken in header order. The loop below treats element 0 as the leaf
        // and the last element as the one closest to rootCert.
        List<Base64> acsPath = parsedJws.getHeader().getX509CertChain();
        X509Certificate[] acsChain = new X509Certificate[acsPath.size()];
        for (int i = 0; i < acsChain.length; i++) {
            // Each entry is standard Base64 of a DER certificate and is decoded before parsing.
            acsChain[i] = X509CertUtils.parse(acsPath.get(i).decode());
        }

        for (X509Certificate acsCert : acsChain) {
            try {
                // checkValidity compares against the current system time. The first expired or
                // not-yet-valid certificate ends the method with its own message.
                acsCert.checkValidity();
            } catch (final CertificateExpiredException ex) {
                Logger.log(LogLevel.ERROR, "ACS certificate expired", ex);
                throw new TdsProcessingException("ACS certificate expired");
            } catch (final CertificateNotYetValidException ex) {
                Logger.log(LogLevel.ERROR, "ACS certificate not yet valid", ex);
                throw new TdsProcessingException("ACS certificate not yet valid");
            }
        }

        // Element i must be signed by element i+1, and the last must be signed by rootCert.
        // For example, with [leaf, intermediate], the leaf is verified with the intermediate's key
        // and the intermediate with rootCert's key. Any failure becomes one generic error.
        try {
            for (int i = 0; i < acsChain.length; i++) {
                if (i + 1 < acsChain.length) {
                    acsChain[i].verify(acsChain[i + 1].getPublicKey());
                } else {
                    // With a single-element chain, the leaf itself is verified directly with
                    // rootCert's key.
                    acsChain[i].verify(rootCert.getPublicKey());
                }
            }
        } catch (final Exception ex) {
            Logger.log(LogLevel.ERROR, "ACS certificate verification failed", ex);
            throw new TdsProcessingException("ACS certificate verification failed");
        }

        try {
            Algorithm algorithm = parsedJws.getHeader().getAlgorithm();
            // The header chain is read again here, and its first entry supplies the key that
            // checks the JWS signature.
            List<Base64> certChain = parsedJws.getHeader().getX509CertChain();
            JWSVerifier jwsVerifier;

            // PS256 and RS256 share RSASSAVerifier, which applies the scheme named in the header's
            // alg. The first certificate must hold an RSA key for the cast to succeed.
            if (algorithm.equals(JWSAlgorithm.PS256) || algorithm.equals(JWSAlgorithm.RS256)) {
                jwsVerifier = new RSASSAVerifier((RSAPublicKey) X509CertUtils.parse(certChain.get(0).decode()).getPublicKey());
            } else {
                // ES256 needs an EC key in the first certificate.
                if (algorithm.equals(JWSAlgorithm.ES256)) {
                    jwsVerifier = new ECDSAVerifier((ECPublicKey) X509CertUtils.parse(certChain.get(0).decode()).getPublicKey());
                } else {
                    // Any other alg is rejected, such as ES384 or a header with RS512.
                    Logger.log(LogLevel.ERROR, "Unsupported algorithm: " + algorithm);
                    throw new TdsProcessingException("Unsupported algorithm");
                }
            }
            // The signature check is pinned to the BouncyCastle singleton rather than left to
            // default JCA provider selection.
            jwsVerifier.getJCAContext().setProvider(BouncyCastleProviderSingleton.getInstance());
            // A false result means the signature did not match. That case gets its own message,
            // apart from the JOSEException path below.
            if (!parsedJws.verify(jwsVerifier)) {
                Logger.log(LogLevel.ERROR, "JWS validation failed");
                throw new TdsProcessingException("JWS validation failed");
            }
        } catch (final JOSEException ex) {
            Logger.log(LogLevel.ERROR, "JWS validation error", ex);
            throw new TdsProcessingException("JWS validation error");
        }

        // Returned only after the chain, validity and signature checks all pass.
        return parsedJws.getPayload().toString();
    }

    public static String encryptJweWithDirectKey(String payload, String keyId, SecretKey encryptionKey, byte counter) {
        try {
            // Uses "dir" key management with A128CBC-HS256 and puts keyId in the kid header so the
            // receiver can choose its key.
            JWEHeader jweHeader = new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256).keyID(keyId).build();
            JWEObject jwe = new JWEObject(jweHeader, new Payload(payload));

            // A128CBC-HS256 needs a 32-byte key, so only bytes 0 to 31 of the encoded key are
            // used. For a 64-byte key, bytes 32 to 63 are dropped. counter is passed through to
            // DirectKeyEncrypter unchanged.
            jwe.encrypt(new DirectKeyEncrypter(Arrays.copyOfRange(encryptionKey.getEncoded(), 0, 32), counter));

            return jwe.serialize();
        } catch (final JOSEException ex) {
            Logger.log(LogLevel.ERROR, "Error on parse JWE object", ex);
            throw new TdsProcessingException("Error on parse JWE object");
        }
    }

    public static String encryptJweWithEcdh(String payload, ECPublicKey recipientPublicKey, String partyVInfo) throws TdsProcessingException {
        try {
            // Parsed only to check the payload format
            JWTClaimsSet.parse(payload);
            final KeyPair tdsEphemeralKeys = generateEphemeralKeyPair();
            // The content key comes from the recipient's public key and the fresh ephemeral
            // private key. It is 256 bits, which matches the 32 bytes A128CBC-HS256 needs.
            final SecretKey sharedSecret = deriveEcdhSecretKey(recipientPublicKey, (ECPrivateKey) tdsEphemeralKeys.getPrivate(), partyVInfo);
            // The builder gets no private part, so the epk header carries only the ephemeral
            // public key. The recipient combines it with its own private key.
            final JWK jwkEpk = new ECKey.Builder(Curve.P_256, (ECPublicKey) tdsEphemeralKeys.getPublic()).build();
            final JWEHeader jweHeader = new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                    .ephemeralPublicKey(ECKey.parse(jwkEpk.toJSONString())).build();
            final JWEObject jwe = new JWEObject(jweHeader, new Payload(payload));
            jwe.encrypt(new DirectEncrypter(sharedSecret));
            return jwe.serialize();
        } catch (final Exception ex) {
            Logger.log(LogLevel.ERROR, "Unable to encrypt data", ex);
            throw new TdsProcessingException("Unable to encrypt data", ex);
        }
    }

    public static String encryptJweWithRsa(String payload, RSAPublicKey recipientPublicKey) throws TdsProcessingException {
        try {
            // The payload must parse as JWT claims. EncryptedJWT then encrypts the re-serialized
            // claims, so the plaintext can differ in formatting from the input string.
            final JWTClaimsSet message = JWTClaimsSet.parse(payload);
            final JWEObject jwe = new EncryptedJWT(new JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A128CBC_HS256), message);
            // RSA-OAEP-256 wraps a content key that the encrypter generates. Only the holder of
            // the matching RSA private key can unwrap it.
            jwe.encrypt(new RSAEncrypter(recipientPublicKey));
            return jwe.serialize();
        } catch (final Exception ex) {
            Logger.log(LogLevel.ERROR, "Unable to encrypt data", ex);
            throw new TdsProcessingException("Unable to encrypt data", ex);
        }
    }

    public static String decryptJwe(String jweData, SecretKey cek) {
        try {
            final JWEObject jwe = JWEObject.parse(jweData);
            // The header's enc decides which key length DirectDecrypter accepts; for A128CBC-HS256
            // that is 32 bytes. The header's alg must be "dir".
            jwe.decrypt(new DirectDecrypter(cek));
            return jwe.getPayload().toString();
        } catch (final ParseException | JOSEException ex) {
            Logger.log(LogLevel.ERROR, "Error on parse JWE object", ex);
            throw new TdsProcessingException("Error on parse JWE object");
        }
    }

    public static KeyPair generateEphemeralKeyPair() throws TdsProcessingException {
        // The curve is P-256, the same value this class uses when building JWKs. A new
        // SecureRandom is created on every call.
        final ECGenParameterSpec kpgParams = new ECGenParameterSpec(Curve.P_256.getStdName());
        try {
            // No provider is named, so JCA preference order picks the EC implementation.
            final KeyPairGenerator tdsEphemeralKeyGenerator = KeyPairGenerator.getInstance("EC");
            tdsEphemeralKeyGenerator.initialize(kpgParams, new SecureRandom());
            return tdsEphemeralKeyGenerator.generateKeyPair();
        } catch (final Exception ex) {
            Logger.log(LogLevel.ERROR, "Unable to generate ephemeral key pair", ex);
            throw new TdsProcessingException("Unable to generate ephemeral key pair", ex);
        }
    }

    /**
     * Derives a 256-bit key with SHA-256 from the raw ECDH secret. partyVInfo is the only caller-supplied
     * KDF input, so both sides must pass the same partyVInfo to get the same key. Unlike the other methods,
     * this one does not log on failure.
     */
    public static SecretKey deriveEcdhSecretKey(ECPublicKey recipientPublicKey, ECPrivateKey senderPrivateKey, String partyVInfo) {
        try {
            // Computes the raw ECDH shared secret Z, with a null provider so JCA defaults apply.
            final SecretKey sharedSecret = ECDH.deriveSharedSecret(recipientPublicKey, senderPrivateKey, null);
            final ConcatKDF concatKdf = new ConcatKDF("SHA-256");
            // Concat KDF inputs, in order: Z, a 256-bit output, empty length-prefixed AlgorithmID
            // and PartyUInfo, PartyVInfo holding partyVInfo with a length prefix, SuppPubInfo
            // holding 256, and empty SuppPrivInfo. For example, partyVInfo "abc" enters as a
            // 4-byte length of 3 followed by those three bytes.
            return concatKdf.deriveKey(sharedSecret, 256, ConcatKDF.encodeStringData(null), ConcatKDF.encodeDataWithLength((byte[]) null), ConcatKDF.encodeDataWithLength(Base64URL.encode(partyVInfo)), ConcatKDF.encodeIntData(256), ConcatKDF.encodeNoData());
        } catch (final Exception ex) {
            // The ECDH or KDF cause is kept on the exception.
            throw new TdsProcessingException("Unable to generate ECDH secret", ex);
        }
    }

    public static JWK toEcPrivateJwk(final KeyPair keyPair) throws TdsProcessingException {
        try {
            // The resulting JWK includes the private key, unlike the public-only epk in
            // encryptJweWithEcdh. The curve is always declared as P-256.
            return new ECKey.Builder(Curve.P_256, (ECPublicKey) keyPair.getPublic())
                    .privateKey((ECPrivateKey) keyPair.getPrivate()).build();
        } catch (final Exception ex) {
            Logger.log(LogLevel.ERROR, "Unable to convert key pair to JWK", ex);
            throw new TdsProcessingException("Unable to convert key pair to JWK", ex);
        }
    }
}
