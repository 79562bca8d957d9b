package com.gartalix.resources.datasource;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Keeps stored passwords out of plain sight: the UTF-8 bytes are XORed with a fixed key and
 * written in Base64. It is an encoding, not a protection: decode gives the password back.
 */
public class PasswordCrypo {
    private static final byte[] KEY = "gartalix-datasource".getBytes(StandardCharsets.UTF_8);

    public static String encode(String password) {
        if (password == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(xor(password.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decode(String crypoPassword) {
        if (crypoPassword == null) {
            return null;
        }
        return new String(xor(Base64.getDecoder().decode(crypoPassword)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }
}
