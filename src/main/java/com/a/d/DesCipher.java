package com.a.d;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
    private static final IvParameterSpec iv;
    private static final byte[] keyBytes;
    public static final DesCipher instance = new DesCipher();

    public final String decrypt(String text) {
        try {
            Intrinsics.checkParameterIsNotNull(text, "text");
            Cipher cipher;
            SecretKeySpec keySpec;
            byte[] textBytes;
            byte[] plainBytes;
            Charset charset;
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            keySpec = new SecretKeySpec(keyBytes, "DES");
            cipher.init(2, (Key)keySpec, (AlgorithmParameterSpec)iv);
            charset = Charset.forName("UTF-8");
            Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.forName(charsetName)");
            textBytes = text.getBytes(charset);
            Intrinsics.checkExpressionValueIsNotNull(textBytes, "(this as java.lang.String).getBytes(charset)");
            plainBytes = cipher.doFinal(Base64.decode(textBytes, 0));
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
            cipher.init(1, (Key)keySpec, (AlgorithmParameterSpec)iv);
            Charset charset = Charset.forName("UTF-8");
            Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.forName(charsetName)");
            byte[] bytes = text.getBytes(charset);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
            bytes = Base64.encode(cipher.doFinal(bytes), 0);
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
