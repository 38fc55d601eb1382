/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using one fixed key and
 * one fixed IV built once in the static initializer. encrypt turns UTF-8 text into ciphertext and
 * then into Base64 text, and decrypt runs the same steps in reverse. Only strings produced with
 * the same key and IV decrypt cleanly. The class keeps no per-call state and is reached through
 * INSTANCE.
 */
package com.a.d;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
    /**
     * DES needs both the key and the IV to be exactly 8 bytes, and each 8-character ASCII string
     * in the static block gives 8 UTF-8 bytes.
     */
    private static final IvParameterSpec iv;
    private static final byte[] keyBytes;
    public static final DesCipher INSTANCE = new DesCipher();

    public final String decrypt(String text) {
        try {
            Intrinsics.checkParameterIsNotNull(text, "text");
            Cipher cipher;
            SecretKeySpec keySpec;
            byte[] textBytes;
            byte[] plainBytes;
            Charset charset;
            // A fresh Cipher on every call keeps calls independent, since a Cipher object holds
            // state between init and doFinal.
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            keySpec = new SecretKeySpec(keyBytes, "DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            charset = Charset.forName("UTF-8");
            Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.forName(charsetName)");
            textBytes = text.getBytes(charset);
            Intrinsics.checkExpressionValueIsNotNull(textBytes, "(this as java.lang.String).getBytes(charset)");
            // Malformed Base64, or ciphertext whose padding does not check out, raises an
            // exception here, and sneakyThrow rethrows it with its original type.
            plainBytes = cipher.doFinal(Base64.decode(textBytes, Base64.DEFAULT));
            Intrinsics.checkExpressionValueIsNotNull(plainBytes, "cipher.doFinal(Base64.de…TF-8\")), Base64.DEFAULT))");
            charset = Charset.forName("UTF-8");
            Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.forName(\"UTF-8\")");
            return new String(plainBytes, charset);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String encrypt(String text) {
        try {
            Intrinsics.checkParameterIsNotNull(text, "text");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            Charset charset = Charset.forName("UTF-8");
            Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.forName(charsetName)");
            byte[] bytes = text.getBytes(charset);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
            // Base64.DEFAULT wraps long output and ends it with a newline. For example, the 5-byte
            // input hello pads to one 8-byte block, which encodes to 12 characters plus that
            // newline.
            bytes = Base64.encode(cipher.doFinal(bytes), Base64.DEFAULT);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "Base64.encode(cipher.doF…TF-8\"))), Base64.DEFAULT)");
            charset = Charset.forName("UTF-8");
            Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.forName(\"UTF-8\")");
            return new String(bytes, charset);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private DesCipher() {
    }

    static {
        byte[] bytes = "86101100".getBytes(Charsets.UTF_8);
        Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
        keyBytes = bytes;
        bytes = "87493871".getBytes(Charsets.UTF_8);
        Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
        iv = new IvParameterSpec(bytes);
    }
}
