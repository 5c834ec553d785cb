package com.ym.util;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密
 */
public class CryptoUtils {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /** PKCS#1 v1.5 padding takes 11 bytes of every block. */
    private static final int PADDING_SIZE = 11;

    /**
     * 用公钥加密
     * Data longer than one RSA block is cut into blocks that are encrypted one after another, and
     * the encrypted blocks are joined (a 1024-bit key takes 117 bytes a block and gives 128).
     *
     * @param data      明文
     * @param publicKey Base64 text of the X.509 encoded public key
     * @return 密文
     */
    public static byte[] encrypt(byte[] data, String publicKey) throws GeneralSecurityException {
        byte[] keyBytes = Base64Util.decode(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));

        int keyBytesLength = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
        int blockSize = keyBytesLength - PADDING_SIZE;

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        while (offset < data.length) {
            int length = Math.min(blockSize, data.length - offset);
            byte[] block = cipher.doFinal(data, offset, length);
            out.write(block, 0, block.length);
            offset += length;
        }
        return out.toByteArray();
    }
}
