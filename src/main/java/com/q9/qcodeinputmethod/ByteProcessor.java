package com.q9.qcodeinputmethod;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// MD5 of the bytes handed to update(), read with getDigest() after finish().
final class ByteProcessor {
    private final MessageDigest md5;
    private byte[] digest;

    ByteProcessor() {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    void update(byte[] data) {
        md5.update(data);
    }

    void finish() {
        digest = md5.digest();
    }

    byte[] getDigest() {
        return digest;
    }
}
