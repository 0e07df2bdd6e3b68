package com.q9.qcodeinputmethod;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.android.inputmethod.latin2.LatinKeyboardBaseView;
import com.q9.qcodeinputmethod.pref.Q9SettingPref;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import keyboardPrimary.WordCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;

// The QCode engine and its data, on the QCode keyboard (the default for a plain text field).
@RunWith(RobolectricTestRunner.class)
public class QCodeEngineTest {
    /**
     * Every test deletes this file afterwards, so words learned in one test never reach the next.
     */
    private static final File DYNA = new File("/sdcard/qcode/dyna.bin");
    private static final List<String> Q = asList("日", "時", "明", "昌", "晶");
    private File made;

    @Before
    public void setUp() {
        // Device.sdcard() may return null; only a non-null result is passed to Device.clean.
        made = Device.sdcard();
    }

    @After
    public void tearDown() {
        DYNA.delete();
        if (made != null) {
            Device.clean(made);
        }
    }

    /**
     * Returns "" when the field has no composing span (start below 0) or the span is empty.
     */
    static String composing(Device d) {
        Editable t = d.field.getText();
        int s = BaseInputConnection.getComposingSpanStart(t);
        int e = BaseInputConnection.getComposingSpanEnd(t);
        return s >= 0 && e > s ? t.subSequence(s, e).toString() : "";
    }

    static Device typing(String before) throws Exception {
        Device d = Device.startKeyboard("text");
        d.field.setText(before);
        d.field.setSelection(before.length());
        return d;
    }

    static String label(Device d, int code) {
        // Gives the label of the first key whose primary code matches, or null if no key has it.
        for (Keyboard.Key k : d.find(LatinKeyboardBaseView.class).getKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                return k.label.toString();
            }
        }
        return null;
    }

    // Each root key adds its root (lower case as upper); the bar shows the characters of that
    // code prefix; delete takes the last root off, and with no roots deletes in the field.
    @Test
    public void rootKeysComposeRootsAndShowCandidates() throws Exception {
        Device d = typing("ab");
        int roots = 0;
        for (Keyboard.Key k : d.find(LatinKeyboardBaseView.class).getKeyboard().getKeys()) {
            // Root keys carry codes 33..96. Each is pressed as its lower case, so the asserts also
            // show that lower case composes the same root.
            if (k.codes[0] >= 33 && k.codes[0] <= 96) {
                d.press(Character.toLowerCase(k.codes[0]));
                assertEquals("ab" + k.label, d.field.getText().toString());
                assertEquals(k.label.toString(), composing(d));
                // Deleting the single root leaves the field at "ab", so each key starts from an
                // empty composition.
                d.key("delete");
                roots++;
            }
        }
        // This count follows the keyboard layout; adding or removing a root key changes it.
        assertEquals(47, roots);
        d.key("q");
        assertEquals(Q, d.candidates());
        // A second Q narrows the bar to the characters of code QQ, which are the last two of Q's
        // five.
        d.press('Q');
        assertEquals("日日", composing(d));
        assertEquals(asList("昌", "晶"), d.candidates());
        d.key("delete");
        assertEquals("日", composing(d));
        assertEquals(Q, d.candidates());
        // Deleting the last root clears both the composition and the bar. Only the delete after
        // that acts on the field.
        d.key("delete");
        assertEquals("ab", d.field.getText().toString());
        assertEquals(asList(), d.candidates());
        d.key("delete");
        assertEquals("a", d.field.getText().toString());
    }

    // With the qcode_engmode setting the composing text is the key letters.
    @Test
    public void engModeShowsKeyLetters() throws Exception {
        Device s = new Device();
        // The settings screen gets its own Device to tick the box; the keyboard started afterwards
        // reads the setting.
        s.activity = Robolectric.buildActivity(Q9SettingPref.class).setup().get();
        s.settingsStep("qcode_engmode");
        Device d = Device.startKeyboard("text");
        d.key("qq");
        assertEquals("QQ", composing(d));
        assertEquals(asList("昌", "晶"), d.candidates());
    }

    // Space, comma, full stop and a tap pick only behind the registration check; unregistered
    // the bar says so, nothing is written or learned, and the check holds for every pick.
    @Test
    public void pickingIsBehindTheRegistrationCheck() throws Exception {
        Device d = Device.startKeyboard("text");
        // Each way of picking is tried in turn, and the same one-line notice must appear every
        // time.
        for (String pick : new String[] {"space", ",", ".", "c4"}) {
            d.key("q");
            d.key(pick);
            assertEquals("", d.field.getText().toString());
            assertEquals(1, d.candidates().size());
            assertTrue(d.candidates().get(0).startsWith("快碼:此版本未註冊"));
        }
        // No dyna.bin means no pick was learned.
        assertFalse(DYNA.exists());
    }

    // Comma and full stop pick only when a second / third candidate is there; else they are roots.
    @Test
    public void commaAndStopAreRootsWithoutThatCandidate() throws Exception {
        Device d = Device.startKeyboard("text");
        // U has a single candidate, so the comma is composed as a root; the two deletes remove
        // both roots.
        d.key("u,");
        assertEquals("國,", composing(d));
        d.key("delete");
        d.key("delete");
        // QQ offers only 昌 and 晶, so there is no third candidate and the full stop is composed.
        d.key("qq.");
        assertEquals("日日.", composing(d));
    }

    // Behind the registration check, a picked character is learned and its association words offered;
    // they are picked in turn, and the association of a word follows its last character.
    @Test
    public void pickingLearnsAndOffersAssociationWords() throws Exception {
        Device d = Device.startKeyboard("text");
        // Suggestions is used without the service's key handling, so the picks below take effect.
        WordCache cache = new WordCache(d.ims);
        Suggestions s = new Suggestions(d.ims, cache, 0);
        s.addKey('Q');
        // Index 2 of Q's list is 明. After the pick the input is empty and the bar offers 明's
        // association words.
        s.selectCandidate(2);
        assertEquals(0, s.getInputLength());
        assertEquals(asList("天", "白"), cache.getWords());
        // Picking 白 from the association words leaves no further association words.
        s.selectCandidate(1);
        assertNull(cache.getWords());
        s.addKey('I');
        s.selectCandidate(0);
        assertEquals(asList("國", "文", "心", "華民國"), cache.getWords());
        // 華民國 is picked; the next association words are those of its last character 國.
        s.selectCandidate(3);
        assertEquals(asList("家", "語"), cache.getWords());
        s.addKey('Q');
        assertNull(cache.getWords());
        // learned words come first, the last learned first, each once
        assertEquals(asList("明", "日", "時", "昌", "晶"), s.getCandidates());
        // Picking 日 moves it ahead of 明 for the next Q.
        s.selectCandidate(1);
        s.addKey('Q');
        assertEquals(asList("日", "明", "時", "昌", "晶"), s.getCandidates());
        s.selectCandidate(1);
        // The order is the reverse of learning: 明, 中, 華民國, 白, 日, 明. 明 was learned twice and is
        // kept once, at the front.
        assertEquals(asList("明", "日", "華民國", "中", "白"), d.ims.loadDynamicWords());
    }

    // Learned words are kept in dyna.bin and come first in a service started later; the
    // reset-dictionary setting (p18) makes the next onStartInput forget them.
    @Test
    public void learnedWordsComeBackUntilTheResetSetting() throws Exception {
        Device d = Device.startKeyboard("text");
        Suggestions s = new Suggestions(d.ims, new WordCache(d.ims), 0);
        s.addKey('Q');
        // Picking 明 writes it to dyna.bin, which the service started next reads.
        s.selectCandidate(2);
        d = Device.startKeyboard("text");
        d.key("q");
        assertEquals(asList("明", "日", "時", "昌", "晶"), d.candidates());
        // Clears the composition before the settings screen is used.
        d.key("delete");
        Device settings = new Device();
        settings.activity = Robolectric.buildActivity(Q9SettingPref.class).setup().get();
        settings.settingsStep("q9_reset_dyna");
        settings.settingsStep("ok");
        String key = d.ims.getString(R.string.p18);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(d.ims).getBoolean(key, false));
        // onStartInput takes the flag, clears it and drops the learned words.
        d.ims.onStartInput(d.editorInfo, true);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(d.ims).getBoolean(key, true));
        d.key("q");
        assertEquals(Q, d.candidates());
        assertEquals(asList(), d.ims.loadDynamicWords());
    }

    // A code's characters include those of longer codes it begins; four keys at most;
    // delete with no keys changes nothing.
    @Test
    public void codesPrefixesDeletionAndFourKeyLimit() throws Exception {
        Device d = Device.startKeyboard("text");
        Suggestions s = new Suggestions(d.ims, new WordCache(d.ims), 0);
        // With no keys, delete returns false and changes nothing.
        assertFalse(s.addKey(Keyboard.KEYCODE_DELETE));
        s.addKey('T');
        assertEquals(asList("木", "本", "來", "東", "林", "森"), s.getCandidates());
        s.addKey('T');
        assertEquals(asList("林", "森"), s.getCandidates());
        // Delete removes the second T and returns true; TAA then leaves only 來.
        assertTrue(s.addKey(Keyboard.KEYCODE_DELETE));
        s.addKey('A');
        s.addKey('A');
        assertEquals(asList("來"), s.getCandidates());
        // The fourth key is still accepted even though no character has code TAAX.
        assertTrue(s.addKey('X'));
        assertEquals(asList(), s.getCandidates());
        // A fifth key is refused, and the first four key codes are kept.
        assertFalse(s.addKey('Y'));
        assertArrayEquals(new int[] {'T', 'A', 'A', 'X'}, s.getKeyCodes());
        assertEquals(4, s.getInputLength());
    }

    // Shift toggles the simplified output and its label 繁/简; key 301 toggles 手動/自動.
    @Test
    public void shiftTogglesSimplifiedAndKey301AutoCommit() throws Exception {
        Device d = Device.startKeyboard("text");
        assertEquals("繁", label(d, Keyboard.KEYCODE_SHIFT));
        d.key("shift");
        assertEquals("简", label(d, Keyboard.KEYCODE_SHIFT));
        d.key("shift");
        assertEquals("繁", label(d, Keyboard.KEYCODE_SHIFT));
        assertEquals("手動", label(d, 301));
        d.key("autocommit");
        assertEquals("自動", label(d, 301));
        d.key("autocommit");
        assertEquals("手動", label(d, 301));
        // the output itself is behind the registration check: the conversion it applies
        Method convert = QCodeInputMethod.class.getDeclaredMethod("convertChinese", String.class, int.class);
        convert.setAccessible(true);
        // Only the traditional characters are mapped; 日 and the Latin a pass through unchanged.
        assertEquals("中国时来东们语日a", convert.invoke(null, "中國時來東們語日a", 0));
    }

    // A hardware keyboard types roots through onKeyDown/onKeyUp; DEL takes them off, then deletes.
    @Test
    public void hardwareKeysTypeRoots() throws Exception {
        Device d = typing("ab");
        int[] keys = {KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL};
        String[] shown = {"ab日", "ab日日", "ab日", "ab", "a"};
        for (int i = 0; i < keys.length; i++) {
            // Each key gets both its down and its up event, as hardware sends them; idle() runs
            // any work posted in between.
            d.ims.onKeyDown(keys[i], new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
            d.ims.onKeyUp(keys[i], new KeyEvent(KeyEvent.ACTION_UP, keys[i]));
            d.idle();
            assertEquals(shown[i], d.field.getText().toString());
        }
        assertEquals(asList(), d.candidates());
    }

    // The data check passes on the app as built (keys answer); an archive whose data
    // entry differs fails it, and then onKey answers no key at all.
    @Test
    public void dataCheckOpensKeysOnlyForTheAppAsBuilt() throws Exception {
        ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        String built = app.sourceDir;
        // A temporary archive holding only the data entry named by R.string.cc, with content
        // different from the built app's.
        File other = File.createTempFile("qcode", ".ap_");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(other))) {
            zip.putNextEntry(new ZipEntry(RuntimeEnvironment.getApplication().getString(R.string.cc)));
            zip.write(new byte[] {'Q', 0});
        }
        try {
            // The service reads this archive as its own package while sourceDir points to it.
            app.sourceDir = other.getPath();
            Device d = Device.startKeyboard("text");
            d.key("q");
            assertEquals("", d.field.getText().toString());
            assertEquals(asList(), d.candidates());
        } finally {
            // Restored in finally, so the later check and other tests see the built app again.
            app.sourceDir = built;
            other.delete();
        }
        // A service started after the restore answers keys again.
        Device d = Device.startKeyboard("text");
        d.key("q");
        assertEquals(Q, d.candidates());
    }
}
