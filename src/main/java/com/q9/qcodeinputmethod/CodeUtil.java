package com.q9.qcodeinputmethod;

import android.util.Log;

import java.nio.charset.StandardCharsets;

// Registration codes.
// A serial is 16 digits (a numeric serial, whose check digit the callers test) or 16 capital
// letters (a period or trial serial). A code is 16 decimal digits bound to a serial and a
// device's user id: digit i is byte i of MD5(serial + userId) modulo 10 (deriveKey).
// A numeric serial's code is that string exactly. A period code keeps its first 12 digits and
// carries its days in the last 4: days digit k = (code[12+k] - code[k]) mod 10 (periodDays);
// compareCodes therefore compares the first 12 digits only.
// In scm/authz (38 bytes) and setting.db (35 bytes) each character c of a serial or code is the
// byte (c - '0') ^ 0x1B at permutedIndex(field, i).
public final class CodeUtil {

    // Field 0/1: setting.db (serial/code), field 2/3: scm, authz (serial/code).
    public static int permutedIndex(int field, int i) {
        return 2 * ((i * 5 + field) & 15) + (field & 1) + (field >> 1) * 3;
    }

    // 0 numeric serial, 1 period/trial serial, else -1.
    public static int serialType(String serial) {
        return serial.matches("[0-9]{16}") ? 0 : serial.matches("[A-Z]{16}") ? 1 : -1;
    }

    public static String deriveKey(String serial, String userId) {
        ByteProcessor md5 = new ByteProcessor();
        md5.update((serial + userId).getBytes(StandardCharsets.UTF_8));
        md5.finish();
        byte[] digest = md5.getDigest();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            code.append((char) ('0' + (digest[i] & 0xFF) % 10));
        }
        return code.toString();
    }

    // A period code agrees with deriveKey in the compared digits.
    public static String computePeriodCode(String serial, String userId) {
        return deriveKey(serial, userId);
    }

    public static int compareCodes(String a, String b) {
        return a.length() == 16 && b.length() == 16 && a.regionMatches(0, b, 0, 12) ? 0 : 1;
    }

    public static short periodDays(String code) {
        int days = 0;
        for (int k = 0; k < 4; k++) {
            days = days * 10 + (code.charAt(12 + k) - code.charAt(k) + 20) % 10;
        }
        return (short) days;
    }

    public static void logError(String message) {
        Log.e("QCode", message);
    }
}
