package com.q9.qcodeinputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of CodeUtil that the registration check rests on. Codes are only compared here, never kept. */
@RunWith(RobolectricTestRunner.class)
public class CodeUtilTest {
    @Test
    public void serialTypes() {
        // Sixteen digits give type 0; only a sixteen-letter upper-case serial of the right form
        // gives 1.
        assertEquals(0, CodeUtil.serialType("1234567890123456"));
        assertEquals(1, CodeUtil.serialType("HBKCBACFJHJHGGJC"));
        for (String s : new String[] {"", "123456789012345", "12345678901234567", "hbkcbacfjhjhggjc", "HBKCBACF12345678"}) {
            assertEquals(s, 0, CodeUtil.serialType(s)); // only a period serial is 1
        }
    }

    @Test
    public void codeThatDoesNotMatchIsRefused() {
        String code = "0123456789012345";
        assertEquals(0, CodeUtil.compareCodes(code, "0123456789019999")); // the end date is not compared
        // another digit, the server's refusal markers ("-3", "") and other lengths never match
        for (String other : new String[] {"1123456789012345", "0123456789112345", "-3", "", code.substring(0, 15), code + "0"}) {
            assertNotEquals(other, 0, CodeUtil.compareCodes(code, other));
        }
    }

    /** A code ending N days from today (end day digit k = (code[12+k] - code[k]) mod 10) gives N days. */
    static String endingIn(int days) {
        String prefix = "123456789012"; // no device's code
        // Days from 2020-01-01 to the end day; past 9999 the format writes five digits and only
        // the first four enter the code.
        long endDay = LocalDate.now(ZoneOffset.UTC).toEpochDay() + days - LocalDate.of(2020, 1, 1).toEpochDay();
        String end = String.format("%04d", endDay);
        StringBuilder code = new StringBuilder(prefix);
        for (int k = 0; k < 4; k++) {
            // Example: prefix digits 1234 with end day 1234 give 2468, so the code ends in 2468.
            code.append((char) ('0' + (prefix.charAt(k) - '0' + end.charAt(k) - '0') % 10));
        }
        return code.toString();
    }

    @Test
    public void periodCodeRunsOutWithTheDate() {
        assertEquals(30, CodeUtil.periodDays(endingIn(30)));
        // An end day of today or earlier counts as run out; the exact value is not pinned.
        assertTrue(CodeUtil.periodDays(endingIn(0)) <= 0);
        assertTrue(CodeUtil.periodDays(endingIn(-5)) <= 0);
    }

    /** Serial and code of a record never share a byte and stay inside setting.db (35) and scm/authz (38). */
    @Test
    public void recordFieldsDoNotOverlap() {
        // f takes 0 and 2; each record uses fields f and f + 1, sixteen bytes each.
        for (int f = 0; f < 4; f += 2) {
            Set<Integer> used = new HashSet<>();
            for (int i = 0; i < 32; i++) {
                int at = CodeUtil.permutedIndex(f + i / 16, i % 16);
                assertTrue(at >= 0 && at < (f == 0 ? 35 : 38));
                // add returns false on a repeated position, so any shared byte fails.
                assertTrue(used.add(at));
            }
        }
    }
}
