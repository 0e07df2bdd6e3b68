/*
 * Drives the running keyboard through Device and checks its dialogs and key feedback through
 * Robolectric shadows. Two custom shadows record calls Robolectric would otherwise drop: the input
 * method picker count and the sound effects played. Both are static, so setUp zeroes them before
 * every test. Each dialog test presses a key that opens a list dialog, then uses pick to check its
 * labels, tap an item, and confirm the dialog closed.
 */
package com.q9.qcodeinputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

import com.q9.qcodeinputmethod.pref.Q9SettingPref;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import standin.Device;

/** The keyboard's options and edit dialogs, its vibration and its key clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DialogsFeedbackTest.PickerShadow.class, DialogsFeedbackTest.ClickShadow.class})
public class DialogsFeedbackTest {
    /** Records InputMethodManager.showInputMethodPicker, which Robolectric leaves unseen. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static so the test can read it without reaching the shadow instance; reset to 0 in
         * setUp.
         */
        public static int shown;

        @Implementation
        protected void showInputMethodPicker() {
            // Counts calls only; no picker is shown.
            shown++;
        }
    }

    /** Records the key clicks AudioManager.playSoundEffect plays. */
    @Implements(AudioManager.class)
    public static class ClickShadow extends ShadowAudioManager {
        /**
         * Effect types in play order; tests compare the whole list, so order and count both
         * matter.
         */
        static final List<Integer> clicks = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            clicks.add(effectType);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // Whatever Device.sdcard returned, handed to Device.clean after each test.
    private File made;

    @Before
    public void setUp() {
        made = Device.sdcard();
        // Both recorders are static and would otherwise carry counts from earlier tests.
        PickerShadow.shown = 0;
        ClickShadow.clicks.clear();
    }

    @After
    public void clean() {
        // Null when sdcard returned nothing, and clean is then skipped.
        if (made != null) {
            Device.clean(made);
        }
    }

    /** The dialog the keyboard opened last: checks its items, then picks item n. */
    static void pick(String items, int n) {
        // Only the most recent dialog is checked, so each pick must follow the key that opened it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Labels are compared as Arrays.toString text, e.g. "[設定, 選擇輸入法]", so order and exact
        // wording matter.
        assertEquals(items, Arrays.toString(((ShadowAlertDialog) Shadow.extract(dialog)).getItems()));
        // Taps by list position n, which ItemClickListener receives as its index.
        dialog.getListView().performItemClick(null, n, 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void optionsOpenSettingsOrTheInputMethodPicker() throws Exception {
        Device d = Device.startKeyboard("text");
        d.key("options");
        pick("[設定, 選擇輸入法]", 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Q9SettingPref.class.getName(), started.getComponent().getClassName());
        // Without FLAG_ACTIVITY_NEW_TASK an activity could not be started from the input method
        // service.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(d.ims.isInputViewShown());
        d.key("options");
        pick("[設定, 選擇輸入法]", 1);
        assertEquals(1, PickerShadow.shown);
        // Item 1 opens the picker and starts no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void editDialogSelectsCutsCopiesAndPastes() throws Exception {
        Device d = Device.startKeyboard("text");
        d.field.setText("abc def");
        String items = "[全選, 開始選取, 剪下, 複製, 貼上]";
        d.key("edit");
        pick(items, 0);
        assertEquals(0, d.field.getSelectionStart());
        // Item 0 on "abc def" selects 0 to 7, the whole text.
        assertEquals(7, d.field.getSelectionEnd());
        d.key("edit");
        pick(items, 3);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 3 copies the full selection to the clipboard.
        assertEquals("abc def", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        d.field.setSelection(4, 7);
        d.key("edit");
        pick(items, 2);
        // Cutting 4 to 7 removes "def", leaving "abc ", and puts "def" on the clipboard.
        assertEquals("abc ", d.field.getText().toString());
        assertEquals("def", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        d.field.setSelection(0);
        d.key("edit");
        pick(items, 4);
        // Pasting "def" at position 0 gives "defabc ".
        assertEquals("defabc ", d.field.getText().toString());
        // start selecting turns the item into stop selecting, and back
        d.key("edit");
        pick(items, 1);
        d.key("edit");
        pick("[全選, 停止選取, 剪下, 複製, 貼上]", 1);
        d.key("edit");
        // Finishing on a paste shows the labels came back to the start form after the second
        // toggle.
        pick(items, 4);
    }

    @Test
    public void keyPressVibratesAndClicksAsTheSettingsSay() throws Exception {
        // With p15 false and p9 true, every key plays a click and none vibrates.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.p15), false).putBoolean(app.getString(R.string.p9), true).commit();
        Device d = Device.startKeyboard("password");
        d.key("a");
        d.key("delete");
        d.key("enter");
        d.key("space");
        // Each key kind plays its own effect: a letter, delete, enter and space in that order.
        assertEquals(Arrays.asList(AudioManager.FX_KEYPRESS_STANDARD, AudioManager.FX_KEYPRESS_DELETE,
                AudioManager.FX_KEYPRESS_RETURN, AudioManager.FX_KEYPRESS_SPACEBAR), ClickShadow.clicks);
        Vibrator vibrator = (Vibrator) d.ims.getSystemService(Context.VIBRATOR_SERVICE);
        // Zero means no vibration happened under these settings.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        // Clearing returns to default settings; the keyboard is started again afterwards.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        d = Device.startKeyboard("password");
        d.key("a");
        // With defaults one key vibrates for 40 ms.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        // Still four clicks from before, so the defaults play none.
        assertEquals(4, ClickShadow.clicks.size());
    }

    @Test
    public void ringerModeBroadcastSilencesAndRestoresClicks() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.p9), true).commit();
        Device d = Device.startKeyboard("password");
        AudioManager audio = (AudioManager) d.ims.getSystemService(Context.AUDIO_SERVICE);
        d.key("a");
        // Silent and vibrate each suppress the click; normal restores it.
        for (int mode : new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL}) {
            audio.setRingerMode(mode);
            app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
            // Lets the broadcast reach the keyboard before the next key is pressed.
            d.idle();
            d.key("a");
        }
        // Four presses give two clicks: the first key, and the one after switching back to normal.
        assertEquals(Arrays.asList(AudioManager.FX_KEYPRESS_STANDARD, AudioManager.FX_KEYPRESS_STANDARD), ClickShadow.clicks);
    }

    @Test
    public void hidingTheKeyboardClosesItsDialog() throws Exception {
        Device d = Device.startKeyboard("text");
        d.key("options");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Hiding the keyboard window also dismisses the options dialog it opened.
        d.ims.hideWindow();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
