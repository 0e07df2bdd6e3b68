package com.q9.qcodeinputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.q9.qcodeinputmethod.pref.OnlineTrialPreference;
import com.q9.qcodeinputmethod.pref.Q9SettingPref;
import com.q9.qcodeinputmethod.pref.RegisterPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Device;
import standin.LicenseServer;

/** The registration check refuses what is not the device's, and the licence-server stand-in refuses every request. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    static final String UID = "0200000000000000"; // the user id Robolectric's device gives
    static final String WRONG = "0000000000000000"; // a code that belongs to no serial here
    static final String SD = "/sdcard/qcode/";
    static final String GOOD = serial("123456789012345"); // serials with a right check digit: not codes
    static final String AUTHZ = serial("987654321098765");
    /**
     * serial puts the check digit at index 13, because t[13] is 15; BAD replaces that digit with
     * the next one mod 10 (9 becomes 0), so only the check digit is wrong.
     */
    static final String BAD = GOOD.substring(0, 13) + (char) ('0' + (GOOD.charAt(13) - '0' + 1) % 10) + GOOD.substring(14);
    static final String TRIAL = "HBKCBACFJHJHGGJC"; // the built-in trial serial

    Application app;
    SharedPreferences prefs;
    LicenseServer server;
    File made;
    String[] had; // what /sdcard/qcode held before the test

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        made = Device.sdcard();
        // Read after Device.sdcard so the directory exists; removeMade deletes only names missing
        // from this list.
        had = new File(SD).list();
        server = LicenseServer.start(app.getString(R.string.r1));
    }

    @After
    public void tearDown() {
        removeMade();
        if (made != null) {
            Device.clean(made);
        }
        server.stop();
    }

    /** A 16-digit serial whose check digit is right (SerialRegisterPreference.checkSerialChecksum). */
    static String serial(String fifteen) {
        // For each output position k, t[k] names which of the 16 digits goes there.
        int[] t = {5, 6, 1, 4, 10, 12, 8, 7, 0, 13, 9, 2, 14, 15, 3, 11};
        int[] d = new int[16];
        for (int i = 0; i < 15; i++) {
            d[i] = fifteen.charAt(i) - '0';
            // The check digit is the sum of i times digit i over the first 15 digits, mod 10; for
            // 123456789012345 the sum is 430, so it is 0.
            d[15] += i * d[i];
        }
        d[15] %= 10;
        char[] s = new char[16];
        for (int k = 0; k < 16; k++) {
            s[k] = (char) ('0' + d[t[k]]);
        }
        return new String(s);
    }

    /** A code record as the app reads it: scm/authz (38 bytes, fields 2/3), setting.db (35 bytes, fields 0/1). */
    public static void record(String name, String serial, String code) throws Exception {
        // The name setting.db selects the 35-byte layout with fields 0 and 1, and any other name
        // gets 38 bytes with fields 2 and 3.
        boolean db = name.equals("setting.db");
        byte[] b = new byte[db ? 35 : 38];
        for (int i = 0; i < 16; i++) {
            // Each digit's numeric value is XORed with 0x1B and stored at the byte
            // CodeUtil.permutedIndex gives for that field and position; bytes that neither field
            // uses stay zero.
            b[CodeUtil.permutedIndex(db ? 0 : 2, i)] = (byte) ((serial.charAt(i) - '0') ^ 0x1B);
            b[CodeUtil.permutedIndex(db ? 1 : 3, i)] = (byte) ((code.charAt(i) - '0') ^ 0x1B);
        }
        try (FileOutputStream out = new FileOutputStream(SD + name)) {
            out.write(b);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about ten seconds, running main-looper work
        // each round so results posted by background threads arrive; a timeout does not fail, and
        // the caller's assert reports it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Presses a root key of the QCode keyboard and picks what it offers; returns the toast. Nothing may be typed. */
    static String refusedKey(Device d) {
        // Comparing the toast count before and after the key shows whether this key raised a
        // toast; an empty string means it did not.
        int shown = ShadowToast.shownToastCount();
        d.key("a");
        String toast = ShadowToast.shownToastCount() > shown ? ShadowToast.getTextOfLatestToast() : "";
        // When the bar offers something, a pick is tried too, so picking is checked as well as the
        // key.
        if (!d.candidates().isEmpty()) {
            d.tap(1);
        }
        assertEquals(toast, "", d.field.getText().toString());
        return toast;
    }

    @Test
    public void freshInstallRefusesEveryKeyAndWritesNothing() throws Exception {
        Device d = Device.startKeyboard("text");
        int shown = ShadowToast.shownToastCount();
        // Each key, delete included, must raise exactly one new toast carrying the Er00 error.
        for (String k : new String[] {"a", "j", "delete"}) {
            d.key(k);
            assertEquals(k, ++shown, ShadowToast.shownToastCount());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("註冊錯誤(Er00)"));
        }
        d.key("a");
        d.tap(1);
        assertTrue(d.candidates().toString(), d.candidates().get(0).startsWith("快碼:此版本未註冊"));
        assertEquals("", d.field.getText().toString());
        // Opening the settings screen must create nothing in /sdcard/qcode and no scm or authz in
        // the app's own files directory.
        Robolectric.buildActivity(Q9SettingPref.class).setup();
        assertEquals(had.length, new File(SD).list().length);
        String[] own = app.getFilesDir().list();
        assertFalse(own != null && (Arrays.asList(own).contains("scm") || Arrays.asList(own).contains("authz")));
    }

    @Test
    public void scmOfAnotherDeviceIsRefused() throws Exception {
        // The serial has a right check digit but the code belongs to none; the refusal is stored
        // as trial date -100 and isReg -1.
        record("scm", GOOD, WRONG);
        Device d = Device.startKeyboard("text");
        String t = refusedKey(d);
        assertTrue(t, t.startsWith("註冊錯誤(Er07b)"));
        assertEquals(-100, prefs.getInt("q9trial_date", 0));
        assertEquals(-1, prefs.getInt("isReg", 0));
    }

    @Test
    public void otherCodeFilesAreRefusedWithTheirErrors() throws Exception {
        // Each row gives a file and serial, an optional second file and serial, and the expected
        // toast prefix; every file gets the WRONG code.
        String[][] cases = {
            // files (name, serial) with the wrong code, and the error the key shows
            {"scm", GOOD, "authz", AUTHZ, "註冊錯誤(Er07a)"},
            {"scm", BAD, "authz", AUTHZ, "註冊錯誤(Er07d)"},
            {"authz", TRIAL, null, null, "註冊錯誤(Er10)"},
            {"setting.db", TRIAL, null, null, "試用期已過"},
        };
        for (String[] c : cases) {
            // Preferences are cleared and added files removed each round, so one case's refusal
            // cannot decide the next.
            prefs.edit().clear().commit();
            record(c[0], c[1], WRONG);
            if (c[2] != null) {
                record(c[2], c[3], WRONG);
            }
            Device d = Device.startKeyboard("text");
            String toast = refusedKey(d);
            assertTrue(c[4] + " / " + toast, toast.startsWith(c[4]));
            removeMade();
        }
    }

    /** A numeric authz of another device, or a scm whose serial has a wrong check digit, alone. */
    @Test
    public void unverifiedCodeFileAloneIsRefused() throws Exception {
        for (String[] c : new String[][] {{"authz", GOOD}, {"scm", BAD}}) {
            prefs.edit().clear().commit();
            record(c[0], c[1], WRONG);
            String toast = refusedKey(Device.startKeyboard("text"));
            assertTrue(c[0] + " / " + toast, toast.startsWith("註冊錯誤(Er07d)"));
            removeMade();
        }
    }

    /** The background check as checkRegistration starts it when scm and authz hold codes (here our own, wrong ones). */
    @Test
    public void backgroundCheckIsRefusedAndLeavesTheRefusal() throws Exception {
        int asked = server.requests();
        // With the first flag true the check asks the server twice; the call in the next test,
        // with it false, asks once.
        LicenseVerifier check = new LicenseVerifier(GOOD, AUTHZ, "", UID,
                WRONG, WRONG, "", new byte[38], prefs, app.getResources(), true, false, null);
        check.start();
        check.join();
        assertEquals(2, server.requests() - asked); // the serial, then the authz serial
        assertEquals(4, check.getStatus());
        assertEquals(-100, check.getTrialDays());
        assertEquals(-100, prefs.getInt("q9trial_date", 0));
        assertEquals(-1, prefs.getInt("isReg", 0));
        assertEquals(-100, prefs.getInt("q9_trialing", 0));
        // checkRegistration's next answer is the check's refusal
        Device d = Device.startKeyboard("text");
        // only the service's own field hands a check to it
        java.lang.reflect.Field f = QCodeInputMethod.class.getDeclaredField("licenseVerifier");
        f.setAccessible(true);
        // Set into the service's private field, the finished verifier's refusal becomes the Er04
        // answer to the next key.
        f.set(d.ims, check);
        assertTrue(refusedKey(d).startsWith("註冊錯誤(Er04)"));
    }

    /** The authz-only form (no secondary server) and the trial form (a setting.db trial code that is not the device's). */
    @Test
    public void authzOnlyAndTrialChecksAreRefused() throws Exception {
        int asked = server.requests();
        LicenseVerifier check = new LicenseVerifier(AUTHZ, AUTHZ, "", UID, WRONG, WRONG, "", new byte[38], prefs,
                app.getResources(), false, false, null);
        check.start();
        check.join();
        assertEquals(1, server.requests() - asked);
        assertEquals(4, check.getStatus());
        assertEquals(-100, check.getTrialDays());
        assertEquals(-100, prefs.getInt("q9_trialing", 0));
        // Cleared so the trial check's writes are seen on their own; the request count still runs
        // from the same start, hence 2.
        prefs.edit().clear().commit();
        // The trial form adds TRIAL as a third serial with a WRONG code and ends with status 3 and
        // -101 rather than 4 and -100.
        check = new LicenseVerifier(AUTHZ, AUTHZ, TRIAL, UID, WRONG, WRONG, WRONG, new byte[38], prefs,
                app.getResources(), false, true, null);
        check.start();
        check.join();
        assertEquals(2, server.requests() - asked);
        assertEquals(3, check.getStatus());
        assertEquals(-101, check.getTrialDays());
        assertEquals(-101, prefs.getInt("q9trial_date", 0));
        assertEquals(-1, prefs.getInt("isReg", 0));
    }

    /**
     * Holds the settings activity in a Device so settingsStep can click preferences by key and
     * fill in their dialogs.
     */
    Device settings() {
        Device s = new Device();
        s.activity = Robolectric.buildActivity(Q9SettingPref.class).setup().get();
        return s;
    }

    static String waitForMessage(String start) throws InterruptedException {
        // Returns the message even after a timeout, so a failing assert shows what was there.
        waitFor(() -> message().startsWith(start));
        return message();
    }

    static String message() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence m = a == null ? null : shadowOf(a).getMessage();
        return m == null ? "" : m.toString();
    }

    @Test
    public void registerAsksTheServerAndShowsItsRefusal() throws Exception {
        int asked = server.requests();
        Device s = settings();
        for (String step : new String[] {"q9_regcode", "text=" + GOOD, "ok"}) {
            s.settingsStep(step);
        }
        // The refusal arrives as code -3; no scm is written, and isReg is either absent or -1.
        assertTrue(waitForMessage("-3:").startsWith("-3:認證失敗"));
        assertEquals(1, server.requests() - asked);
        assertFalse(new File(SD + "scm").exists());
        assertEquals(-1, prefs.getInt("isReg", -1));
    }

    @Test
    public void trialAsksTheServerAndShowsItsRefusal() throws Exception {
        int asked = server.requests();
        settings().settingsStep("q9_testtrial123");
        assertTrue(waitForMessage("試用啟動失敗").startsWith("試用啟動失敗"));
        assertEquals(1, server.requests() - asked);
        assertFalse(new File(SD + "setting.db").exists());
    }

    /** RegisterPreference and OnlineTrialPreference, as the XML would build them: the request names the user, the answer is shown. */
    @Test
    public void secondRegisterAndTrialPreferencesSendTheUserAndShowTheAnswer() throws Exception {
        Device s = settings();
        // Built with null attributes and given the keys p0 and p1 so that settingsStep can find
        // them on the screen.
        Preference[] added = {new RegisterPreference(s.activity, null), new OnlineTrialPreference(s.activity, null)};
        for (int i = 0; i < 2; i++) {
            added[i].setKey("p" + i);
            ((Q9SettingPref) s.activity).getPreferenceScreen().addPreference(added[i]);
        }
        for (String step : new String[] {"p0", "text=" + GOOD, "ok"}) {
            s.settingsStep(step);
        }
        assertEquals("-3", waitForMessage("-3"));
        // The query must carry the device's user id, then an empty email, then the name field, in
        // this order.
        assertTrue(server.lastQuery(), server.lastQuery().contains("&userid=" + UID + "&email=&name=Sample1.07,"));
        s.settingsStep("p1");
        waitFor(() -> "-3".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("-3", ShadowToast.getTextOfLatestToast());
        assertTrue(server.lastQuery(), server.lastQuery().contains("&userid=" + UID + "1.07,"));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    /** A phone id, and Wi-Fi that gives no MAC address: the settings screen opens with the phone id. */
    @Test
    public void phoneIdWithoutMacOpensTheSettings() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(null);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Device s = settings();
        // The summary shows the 15-digit phone id followed by a 0, and registering stays enabled.
        assertEquals("3569380356438090", ((Q9SettingPref) s.activity).findPreference("q9_userid").getSummary().toString());
        assertTrue(((Q9SettingPref) s.activity).findPreference("q9_regcode").isEnabled());
    }

    /** Serials refused on the device, and no network: no request reaches the server. */
    @Test
    public void badSerialsAndNoNetworkAskNothing() throws Exception {
        int asked = server.requests();
        Device s = settings();
        // A 10-digit serial and a serial with a wrong check digit are refused on the device with
        // these messages; ok closes each dialog.
        String[][] cases = {{"1234567890", app.getString(R.string.register_fail)}, {BAD, "軟件序號不正確。"}};
        for (String[] c : cases) {
            for (String step : new String[] {"q9_regcode", "text=" + c[0], "ok"}) {
                s.settingsStep(step);
            }
            assertEquals(c[1], message());
            s.settingsStep("ok");
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (String step : new String[] {"q9_regcode", "text=" + GOOD, "ok"}) {
            s.settingsStep(step);
        }
        assertEquals("未能連線至網路", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        s.settingsStep("q9_testtrial123");
        assertEquals("未能連線至網路", ShadowToast.getTextOfLatestToast());
        // The wait gives any background request time to reach the server before the count is
        // compared.
        Thread.sleep(300);
        assertEquals(asked, server.requests());
    }

    void removeMade() {
        // Only names missing from had are deleted, so files the directory held before the test
        // remain.
        for (String f : new File(SD).list()) {
            if (!Arrays.asList(had).contains(f)) {
                new File(SD + f).delete();
            }
        }
    }
}
