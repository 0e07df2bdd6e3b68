package com.q9.qcodeinputmethod;

import android.util.Log;

import java.nio.charset.StandardCharsets;

// Registration codes.
// A serial is 16 digits (a numeric serial, whose check digit the callers test) or 16 capital
// letters (a period or trial serial). A code is 16 decimal digits bound to a serial and a
// device's user id: digit i is byte i of MD5(serial + userId) modulo 10 (deriveKey).
// A numeric serial's code is that string exactly. A period code keeps its first 12 digits and
// carries its end date in the last 4: digit k = (code[12+k] - code[k]) mod 10 of the end day
// counted from 2020-01-01 (0000-9999, to 2047-05-19); periodDays gives the days from today, by the
// device's clock, to that end date (0 or less once it has ended);
// compareCodes therefore compares the first 12 digits only.
// In scm/authz (38 bytes) and setting.db (35 bytes) each character c of a serial or code is the
// byte (c - '0') ^ 0x1B at permutedIndex(field, i).
public final class CodeUtil {

    // 2020-01-01 in days since 1970-01-01.
    private static final int FIRST_END_DAY = 18262;

    // Field 0/1: setting.db (serial/code), field 2/3: scm, authz (serial/code).
    public static int permutedIndex(int field, int i) {
        return 2 * ((i * 5 + field) & 15) + (field & 1) + (field >> 1) * 3;
    }

    // 1 period/trial serial, else 0 (a numeric serial, whose check digit the callers test).
    public static int serialType(String serial) {
        return serial.matches("[A-Z]{16}") ? 1 : 0;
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
        int endDay = 0;
        for (int k = 0; k < 4; k++) {
            endDay = endDay * 10 + (code.charAt(12 + k) - code.charAt(k) + 20) % 10;
        }
        long today = System.currentTimeMillis() / 1000 / 3600 / 24;
        return (short) (FIRST_END_DAY + endDay - today);
    }

    public static void logError(String message) {
        Log.e("QCode", message);
    }
}
