/*
 * Drives the settings activity under Robolectric through the Device helper. It clicks preferences
 * and dialog buttons by key and checks what lands in the default shared preferences, and some
 * tests then start the keyboard service to see the stored value take effect. Each test opens a
 * fresh screen with open(), which stores the Device in s so that pref() and later settingsStep
 * calls act on that screen. setUp makes /sdcard/qcode when it is absent, and tearDown deletes the
 * two data files the tests write and removes any folder the run made.
 */
package com.q9.qcodeinputmethod.pref;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.q9.qcodeinputmethod.CandidateView;
import com.q9.qcodeinputmethod.DialogsFeedbackTest.PickerShadow;
import com.q9.qcodeinputmethod.R;
import com.q9.qcodeinputmethod.RegistrationTest;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import standin.Device;

/** The settings screen as Robolectric starts it, clicked through its real preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app;
    SharedPreferences prefs;
    /**
     * The top folder Device.sdcard created for this test, or null when /sdcard/qcode already
     * existed; in that case tearDown leaves the folder and deletes only the two files.
     */
    File made;
    /**
     * Set by open(); pref() dereferences it, so calling pref() before open() throws a
     * NullPointerException.
     */
    Device s;


    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        made = Device.sdcard();
    }

    @After
    public void tearDown() {
        // Deleted even when the test never made them, because delete on a missing file just
        // returns false; dyna.bin and setting.db would otherwise leak into later tests.
        new File("/sdcard/qcode/dyna.bin").delete();
        new File("/sdcard/qcode/setting.db").delete();
        if (made != null) {
            Device.clean(made);
        }
    }

    Device open() {
        s = new Device();
        // setup() runs create, start and resume, so the preference hierarchy is inflated before
        // findPreference is called.
        s.activity = Robolectric.buildActivity(Q9SettingPref.class).setup().get();
        return s;
    }

    Preference pref(String key) {
        return ((Q9SettingPref) s.activity).findPreference(key);
    }

    String string(int id) {
        return app.getString(id);
    }

    /**
     * Tests compare this by identity to tell whether a click opened a new alert dialog or left the
     * earlier one as the latest.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Makes QCode the only enabled input method in the shadow manager; only screens opened
     * afterwards see it as enabled, which is why tests call open() again after this.
     */
    static void enableQCode() {
        InputMethodInfo qcode = new InputMethodInfo("com.q9.qcodeinputmethod", "com.q9.qcodeinputmethod.QCodeInputMethod", "QCode", null);
        ((ShadowInputMethodManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE)))
                .setEnabledInputMethodInfoList(Arrays.asList(qcode));
    }

    @Test
    public void screenOpensWithEveryEntry() {
        open();
        PreferenceGroup reg = (PreferenceGroup) pref("checkPref");
        // Checked by position, so both the order and the count of entries in the checkPref group
        // matter.
        String[] regKeys = {"q9_about", "q9_userid", "q9_regcode", "q9_testtrial123", "q9_buy"};
        assertEquals(regKeys.length, reg.getPreferenceCount());
        for (int i = 0; i < regKeys.length; i++) {
            assertEquals(regKeys[i], reg.getPreference(i).getKey());
        }
        assertEquals(string(R.string.ime_name) + " 1.07", pref("q9_about").getTitle().toString());
        assertEquals("0200000000000000", pref("q9_userid").getSummary().toString());
        assertTrue(pref("q9_enable_ime") instanceof InputMethodSettingsPreference);
        assertTrue(pref("q9_select_ime") instanceof ImeSwitchPreference);
        // These keys are string resources, so each preference is looked up by the resource text,
        // and that text doubles as the assertion message.
        for (int id : new int[] {R.string.p15, R.string.p9, R.string.p11, R.string.p12, R.string.p14, R.string.p20}) {
            assertTrue(string(id), pref(string(id)) instanceof CheckBoxPreference);
        }
        assertTrue(pref("qcode_engmode") instanceof CheckBoxPreference);
        assertTrue(pref(string(R.string.p1)) instanceof ListPreference);
        assertTrue(pref(string(R.string.p6)) instanceof SimAwareListPreference);
        assertTrue(pref(string(R.string.p19)) instanceof ImeTypeListPreference);
        assertTrue(pref("q9_theme_select") instanceof LiteModeListPreference);
        for (String k : new String[] {"keysize_107", "engkeysize_107", "minikeysize_107", "keyheight_p_107", "keyheight_l_107",
                "engvadjust_p", "engvadjust_l", "minivadjust_p", "minivadjust_l", "minihadjust_p", "minihadjust_l"}) {
            // Every key-size preference key is the listed name with the q9_ prefix added.
            assertTrue(k, pref("q9_" + k) instanceof KeySizePreference);
        }
        assertTrue(pref("q9_reset_dyna") instanceof ResetDynaDictPreference);
        assertTrue(pref("q9_reset_settings") instanceof ResetSettingsPreference);
    }

    @Test
    public void enableInputMethodOpensSystemSettingsOrSaysItIsOn() {
        // With QCode not yet enabled, the click launches the system input method settings, which
        // shadowOf(app).getNextStartedActivity captures.
        open().settingsStep("q9_enable_ime");
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        enableQCode();
        open();
        assertFalse(pref("q9_enable_ime").isEnabled());
        assertEquals("快碼中文輸入法已經開啟", pref("q9_enable_ime").getSummary().toString());
    }

    @Test
    @Config(shadows = PickerShadow.class)
    public void chooseInputMethodAsksToEnableQCodeFirst() {
        // The counter is static, so it is reset so that the counts below start from this test.
        PickerShadow.shown = 0;
        open().settingsStep("q9_select_ime");
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("請先在「語言及鍵盤」開啟快碼輸入法"));
        assertEquals(0, PickerShadow.shown);
        // Pressing ok on the prompt still opens the picker, so the count goes from 0 to 1.
        s.settingsStep("ok");
        assertEquals(1, PickerShadow.shown);
        enableQCode();
        AlertDialog alert = dialog();
        // Once QCode is enabled, the click goes straight to the picker: the count reaches 2 and no
        // new alert dialog becomes the latest.
        s.settingsStep("q9_select_ime");
        assertEquals(2, PickerShadow.shown);
        assertEquals(alert, dialog());
    }

    /**
     * Typing a fills the candidate bar so that a first child exists; its text size is read in
     * pixels.
     */
    static float candidateSize(Device d) {
        d.key("a");
        return ((TextView) d.find(CandidateView.class).getChildAt(0)).getTextSize();
    }

    @Test
    public void keySizeDialogStoresTheSizeTheKeyboardUses() throws Exception {
        float before = candidateSize(Device.startKeyboard("text"));
        open();
        // The dialog starts at 0; three + and one - give 0+1+1+1-1 = 2, and ok stores 2.
        for (String step : new String[] {"q9_keysize_107", "+", "+", "+", "-", "ok"}) {
            s.settingsStep(step);
        }
        assertEquals(2, prefs.getInt("q9_keysize_107", 0));
        s.settingsStep("q9_keysize_107");
        assertEquals("2", ((EditText) dialog().findViewById(R.id.editText1)).getText().toString());
        s.settingsStep("cancel");
        // A keyboard started after the save shows candidates 2 pixels larger, one pixel per stored
        // step; the delta 0 demands an exact match.
        assertEquals(before + 2, candidateSize(Device.startKeyboard("text")), 0);
    }

    @Test
    public void keySizeDialogKeepsTheSizeWhenTheFieldIsNoNumber() {
        open();
        // + then ok stores 1. The dialog is reopened, its field is set to x, and + is pressed,
        // which must leave the field at the stored 1.
        for (String step : new String[] {"q9_keysize_107", "+", "ok", "q9_keysize_107", "text=x", "+"}) {
            s.settingsStep(step);
        }
        assertEquals("1", ((EditText) dialog().findViewById(R.id.editText1)).getText().toString());
        // text= types into the dialog's first field again because ok resets Device's field
        // counter; an empty field with ok must also keep 1.
        for (String step : new String[] {"ok", "q9_keysize_107", "text=", "ok"}) {
            s.settingsStep(step);
        }
        assertEquals(1, prefs.getInt("q9_keysize_107", 0));
    }

    @Test
    public void engModeCheckBoxShowsKeyLettersWhileComposing() throws Exception {
        // Clicking the checkbox flips it from its default false to true.
        open().settingsStep("qcode_engmode");
        assertTrue(prefs.getBoolean("qcode_engmode", false));
        Device d = Device.startKeyboard("text");
        d.key("a");
        assertEquals("A", d.field.getText().toString());
    }

    /**
     * The entries of the latest alert dialog's list, as plain strings.
     */
    static String[] items() {
        return Arrays.stream(shadowOf(dialog()).getItems()).map(CharSequence::toString).toArray(String[]::new);
    }

    @Test
    public void simAwareListsShowTheirSimEntries() {
        open();
        String sm = string(R.string.p6);
        s.settingsStep(sm);
        assertArrayEquals(new String[] {"標準", "擴展"}, items());
        // item1 picks the second entry, stored as "1".
        s.settingsStep("item1");
        assertEquals("1", prefs.getString(sm, "0"));
        s.settingsStep(string(R.string.p1));
        s.settingsStep("item1");
        assertEquals("1", prefs.getString(string(R.string.p1), "0"));
        // With p1 set to "1", p6 offers only its first entry and its stored value falls back to
        // "0".
        s.settingsStep(sm);
        assertArrayEquals(new String[] {"標準"}, items());
        assertEquals("0", prefs.getString(sm, "1"));
        // A list dialog has no ok button here, so it is dismissed directly before the next list
        // opens.
        dialog().dismiss();
        s.settingsStep(string(R.string.p19));
        assertArrayEquals(new String[] {"類型一", "類型二"}, items());
    }

    @Test
    public void resetDynamicDictionaryAsksThenDeletes() throws Exception {
        File dyna = new File("/sdcard/qcode/dyna.bin");
        // createNewFile needs /sdcard/qcode to exist, which setUp ensures.
        assertTrue(dyna.createNewFile());
        String flag = string(R.string.p18);
        open().settingsStep("q9_reset_dyna");
        assertEquals(string(R.string.reset_dynadict_desc), shadowOf(dialog()).getMessage().toString());
        s.settingsStep("cancel");
        assertTrue(dyna.exists());
        assertFalse(prefs.getBoolean(flag, false));
        s.settingsStep("q9_reset_dyna");
        s.settingsStep("ok");
        assertFalse(dyna.exists());
        assertTrue(prefs.getBoolean(flag, false));
        Device.startKeyboard("text"); // the keyboard takes the flag (and clears its learned words)
        // The default true makes this pass only if a false value is actually stored, not merely
        // absent.
        assertFalse(prefs.getBoolean(flag, true));
    }

    @Test
    public void resetSettingsClearsThemAndCloses() {
        // Setting p9 gives the reset something to clear.
        open().settingsStep(string(R.string.p9));
        assertTrue(prefs.getBoolean(string(R.string.p9), false));
        s.settingsStep("q9_reset_settings");
        assertTrue(prefs.getAll().toString(), prefs.getAll().isEmpty());
        assertTrue(s.activity.isFinishing());
    }

    @Test
    public void registrationEntriesShowTheCodeFilesState() throws Exception {
        open();
        // With no setting.db record, the registration and trial entries keep their default title
        // and summary and stay enabled.
        assertEquals(string(R.string.pref_reg_title), pref("q9_regcode").getTitle().toString());
        assertTrue(pref("q9_regcode").isEnabled());
        assertEquals(string(R.string.pref_trial_summary), pref("q9_testtrial123").getSummary().toString());
        assertTrue(pref("q9_testtrial123").isEnabled());
        // a trial code in setting.db that is not this device's
        RegistrationTest.record("setting.db", "HBKCBACFJHJHGGJC", "0000000000000000");
        // Reopened because the screen reads the registration state when it is created.
        open();
        assertEquals("試用期已過", pref("q9_testtrial123").getSummary().toString());
        assertFalse(pref("q9_testtrial123").isEnabled());
    }
}
