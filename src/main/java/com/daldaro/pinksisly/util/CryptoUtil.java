package com.daldaro.pinksisly.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of the texts the app exchanges with the shop (device ids, member ids and
 * names): AES-256 in CBC mode with PKCS#5 padding.
 * <ul>
 * <li>The AES key is the SHA-256 digest of the key text (UTF-8), so any key text can be used.</li>
 * <li>Each encryption uses a fresh random 16-byte IV.</li>
 * <li>The result is Base64 (android.util.Base64.DEFAULT, so it holds line breaks) of
 *     IV (16 bytes) followed by the cipher text; decrypt takes the same form (line breaks allowed).</li>
 * </ul>
 */
public class CryptoUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final String CHARSET = "UTF-8";

    /**
     * One SecureRandom is shared by all calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    /** Encrypts text with key; null stays null. */
    public static String encrypt(String text, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        if (text == null) {
            return null;
        }
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV for every call makes the same text and key encrypt to a different result each
        // time.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        // PKCS#5 pads to a multiple of 16 bytes: a 5-byte text gives 16 bytes and a 16-byte text
        // gives 32, so the output is 32 or 48 bytes with the IV.
        byte[] encrypted = cipher.doFinal(text.getBytes(CHARSET));

        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so whoever
        // reads the result must accept line breaks.
        return Base64.encodeToString(out, Base64.DEFAULT);
    }

    /**
     * Decrypts a text made by {@link #encrypt(String, String)} with the same key; null stays null.
     * A text that is not Base64, too short or made with another key throws
     * IllegalBlockSizeException or BadPaddingException.
     */
    public static String decrypt(String text, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        if (text == null) {
            return null;
        }
        byte[] data;
        try {
            // trim removes the trailing newline that encrypt adds.
            data = Base64.decode(text.trim(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IllegalBlockSizeException("not Base64: " + e.getMessage());
        }
        // At least the IV plus one block (32 bytes), and whole blocks after the IV; a truncated
        // text is rejected here, before the cipher sees it.
        if (data.length < IV_LENGTH + 16 || (data.length - IV_LENGTH) % 16 != 0) {
            throw new IllegalBlockSizeException("cipher text of " + data.length + " bytes");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, CHARSET);
    }

    /** The AES-256 key for a key text: SHA-256 of its UTF-8 bytes. */
    private static SecretKeySpec secretKey(String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException("no key");
        }
        // SHA-256 always gives 32 bytes, so every key text yields an AES-256 key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(CHARSET));
        return new SecretKeySpec(digest, "AES");
    }
}
