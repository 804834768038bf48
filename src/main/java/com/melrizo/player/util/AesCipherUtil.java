/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64. The key is built from a password with PBKDF2 using HMAC-SHA1, 1000
 * iterations and a hex-decoded salt, giving 128 bits. The IV is hex-decoded as well. The password,
 * salt and IV are read from the App instance once, when the class is first loaded, so
 * App.getInstance() must already return a ready instance at that point. A separate provisioning
 * path uses the raw UTF-8 bytes of a key and IV taken from App. Failures are printed and returned
 * as an empty string instead of being thrown.
 */
package com.melrizo.player.util;

import android.text.TextUtils;
import android.util.Base64;

import com.melrizo.player.App;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCipherUtil {
    /**
     * These three values are captured during class initialization and never read again, so later
     * changes on App do not reach this class.
     */
    private static final String aesPassword = App.getInstance().aesPassword();
    private static final String aesSalt = App.getInstance().aesSalt();
    private static final String aesIv = App.getInstance().aesIv();


    /**
     * Writes each pair of hex characters into one byte of buffer and returns the byte count, which
     * is half the character count. For example, "ff01" gives 0xFF then 0x01. An odd length or a
     * buffer that is too small throws before anything is written.
     */
    private static int decodeHexInto(char[] chars, byte[] buffer) {
        int hexLen = chars.length;
        if ((hexLen & 1) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }

        int outLen = hexLen >> 1;
        if (buffer.length < outLen) {
            throw new RuntimeException("Output array is not large enough to accommodate decoded data.");
        }

        // two characters form the hex value.
        for (int i = 0, j = 0; j < hexLen; i++) {
            // The first character of the pair is the high nibble. For "ff", 15<<4 = 240, the
            // second 'f' ORs in 15 to give 255, and that is stored as byte -1.
            int f = hexDigitValue(chars[j], j) << 4;
            j++;
            f = f | hexDigitValue(chars[j], j);
            j++;
            buffer[i] = (byte) (f & 0xFF);
        }

        return outLen;
    }

    public static byte[] hexToBytes(String hex) {
        return hexCharsToBytes(hex.toCharArray());
    }

    private static byte[] hexCharsToBytes(char[] hex) {
        // The size is half the character count, rounded down. An odd count then throws inside
        // decodeHexInto instead of being truncated.
        byte[] result = new byte[hex.length >> 1];
        decodeHexInto(hex, result);
        return result;
    }

    /**
     * Passing a null key makes deriveKeySpec fall back to the app password.
     */
    public static String decrypt(String data) {
        return decryptWithKey(data, null);
    }

    /**
     * Returns "" for null or empty data, for a cipher that could not be built, and for any
     * exception in Base64 decoding or doFinal, such as a bad-padding error from a wrong key.
     */
    public static String decryptWithKey(String data, String key) {

        try {
            if (!TextUtils.isEmpty(data)) {
                Cipher cipher = createCipher(key, Cipher.DECRYPT_MODE);
                if (cipher != null) {
                    // Expects single-line Base64 of the kind encryptWithKey produces.
                    byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
                    return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The UTF-8 bytes of the provisioning key are used directly as the AES key, with no
     * derivation. Its byte length must be a valid AES key size (16, 24 or 32) and the IV must be
     * 16 bytes, or init throws and "" is returned.
     */
    public static String decryptProvisioning(String data) {
        try {
            String key = App.getInstance().provisioningKey();
            String iv = App.getInstance().provisioningIv();

           byte[] ivSpec = iv.getBytes(StandardCharsets.UTF_8);
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);

            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivSpec));
            // Unlike decryptWithKey, this uses DEFAULT flags, so line-wrapped Base64 input is
            // accepted.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encrypt(String data) {
        return encryptWithKey(data, null);
    }

    public static String encryptWithKey(String data, String key) {
        try {
            if (!TextUtils.isEmpty(data)) {
                Cipher cipher = createCipher(key, Cipher.ENCRYPT_MODE);
                if (cipher != null) {
                    // Output is single-line Base64 because of NO_WRAP, which matches what
                    // decryptWithKey reads.
                    return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a new Cipher on every call because a Cipher keeps state between doFinal calls.
     * Returns null if key derivation failed or init threw, and both callers treat null as failure.
     */
    private static Cipher createCipher(String specificKey, int mode) {
        SecretKeySpec keySpec = deriveKeySpec(specificKey);
        if (keySpec != null) {

            try {
                // Every call uses the same IV, decoded from the hex string on each call.
                byte[] ivBytes = hexToBytes(aesIv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
                cipher.init(mode, keySpec, ivSpec);
                return cipher;
            } catch (NoSuchAlgorithmException
                    | NoSuchPaddingException
                    | InvalidKeyException
                    | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static SecretKeySpec deriveKeySpec(String specificKey) {
        // A null or empty key falls back to the app password, so encryptWithKey(x, "") gives the
        // same result as encrypt(x).
        String key = TextUtils.isEmpty(specificKey)? AesCipherUtil.aesPassword : specificKey;
        byte[] bytes = deriveKey(key);

        if (bytes != null && bytes.length > 0) {
            return new SecretKeySpec(bytes,"AES");
        }
        return null;
    }

    /**
     * For a given password this always returns the same 16 bytes, because the salt, the iteration
     * count (1000) and the length (128 bits) are fixed. It returns null only when the factory or
     * key spec is rejected.
     */
    public static byte[] deriveKey(String password) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), hexToBytes(aesSalt), 1000, 128);
            SecretKey secretKey = factory.generateSecret(spec);
            return secretKey.getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int hexDigitValue(char c, int pos) {
        // Character.digit with radix 16 accepts both upper and lower case. Any other character
        // gives -1 and is reported with its index.
        final int d = Character.digit(c, 16);
        if (d == -1) throw new RuntimeException("Illegal hexadecimal character " + c + " at index " + pos);
        return d;
    }

}
