/*
 * Nimbus JOSE direct-key encrypter that builds the IV from a message counter fixed at
 * construction, where a random IV would otherwise be used. encrypt first checks that the header
 * asks for "dir" with A128CBC-HS256. It then builds the IV and runs authenticated AES-CBC with the
 * inherited key and JCA providers. Last, it packs the header, IV, ciphertext and tag into the
 * result. Because the counter is final, a different counter value needs a new instance.
 */
package ru.lorvimex.tds.sdk.jwe;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWECryptoParts;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.impl.AESCBC;
import com.nimbusds.jose.crypto.impl.AuthenticatedCipherText;
import com.nimbusds.jose.util.Base64URL;

import java.util.Arrays;

/**
 * Шифрует JWE (alg "dir", enc A128CBC-HS256) сессионным ключом; вектор инициализации строится из счетчика
 * сообщений SDK (последний байт), остальные байты 0xFF
 */
public class DirectKeyEncrypter extends DirectEncrypter {
    private final byte counter;

    public DirectKeyEncrypter(final byte[] key, final byte counter) throws JOSEException {
        super(key);
        this.counter = counter;
    }

    @Override
    public JWECryptoParts encrypt(final JWEHeader header, final byte[] clearText, final byte[] aad) throws JOSEException {
        if (!JWEAlgorithm.DIR.equals(header.getAlgorithm())) {
            throw new JOSEException("Unsupported JWE algorithm: " + header.getAlgorithm());
        }
        if (!EncryptionMethod.A128CBC_HS256.equals(header.getEncryptionMethod())) {
            throw new JOSEException("Unsupported encryption method: " + header.getEncryptionMethod());
        }
        // 16 bytes is the AES block size; for example, counter 0x03 gives fifteen 0xFF bytes
        // followed by 0x03.
        final byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0xFF);
        iv[iv.length - 1] = counter;
        final AuthenticatedCipherText cipherText = AESCBC.encryptAuthenticated(getKey(), iv, clearText, aad,
                getJCAContext().getContentEncryptionProvider(), getJCAContext().getMACProvider());
        // The encrypted key part is null because with "dir" the session key itself is the content
        // key.
        return new JWECryptoParts(header, null, Base64URL.encode(iv),
                Base64URL.encode(cipherText.getCipherText()), Base64URL.encode(cipherText.getAuthenticationTag()));
    }
}
