/*
 * Starts the input method service for fields of a chosen input type through the Device helper and
 * presses keys by name. It tells which keyboard is shown by joining the key labels and checking
 * whether the result starts with one of the label constants. The default shared preferences carry
 * the remembered mode and the theme from one start to the next. restart makes a new field gain
 * focus on the same service, and a few tests reach framework members that are not public by
 * reflection.
 */
package com.q9.qcodeinputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;

/** The keyboards, the keyboard view and the candidate bar, through the service as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardsTest {
    /**
     * Each constant is the start of the joined labels of one keyboard, so a check passes when
     * labels() begins with it.
     */
    static final String QCODE = "文一二", SYMBOLS = "1234567890@#", QWERTY = "1234567890qwerty", PHONE = "123+";
    static final int TEXT = InputType.TYPE_CLASS_TEXT;

    private File made;

    @Before
    public void sdcard() {
        made = Device.sdcard();
    }

    @After
    public void clean() {
        if (made != null) {
            Device.clean(made);
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The keyboard mode plain text fields remember (0 QWERTY, 2 symbols, 3 QCode). */
    static void rememberedMode(int mode) {
        // commit writes before it returns, so a Device started right after this already sees the
        // mode stored under the string resource p7.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(app().getString(R.string.p7), mode).commit();
    }

    static LatinKeyboardView view(Device d) {
        return d.find(LatinKeyboardView.class);
    }

    /** The labels of the keyboard shown, one after another. */
    static String labels(Device d) {
        StringBuilder sb = new StringBuilder();
        for (Keyboard.Key k : view(d).getKeyboard().getKeys()) {
            // Keys drawn only with an icon have no label and add nothing, so the constants hold
            // just the labelled keys, in keyboard order.
            sb.append(k.label == null ? "" : k.label);
        }
        return sb.toString();
    }

    static Keyboard.Key key(Device d, int code) {
        for (Keyboard.Key k : view(d).getKeyboard().getKeys()) {
            // Only the first code of each key is compared, and the first match wins; the null
            // below lets tests assert that a key is absent.
            if (k.codes[0] == code) {
                return k;
            }
        }
        return null;
    }

    /** A field of the given input type gets the focus: the system starts input anew on the same service. */
    static void restart(Device d, int inputType) {
        d.field.setInputType(inputType);
        // The field and the EditorInfo given to the service get the same type, so the new
        // connection and the service agree on the kind of field.
        d.editorInfo.inputType = inputType;
        // startInput binds a fresh connection as the system does on focus, onStartInputView then
        // chooses the keyboard, and idle runs whatever the service posted.
        d.ims.onCreateInputMethodInterface().startInput(d.field.onCreateInputConnection(d.editorInfo), d.editorInfo);
        d.ims.onStartInputView(d.editorInfo, false);
        d.idle();
    }

    static String composing(Device d) {
        int s = BaseInputConnection.getComposingSpanStart(d.field.getText());
        return s < 0 ? "" : d.field.getText().subSequence(s, BaseInputConnection.getComposingSpanEnd(d.field.getText())).toString();
    }

    @Test
    public void eachFieldOpensOnItsKeyboard() throws Exception {
        // Each pair is a field kind that Device.startKeyboard accepts and the keyboard it must
        // open on; a failure shows the labels actually seen.
        String[][] cases = {{"text", QCODE}, {"number", SYMBOLS}, {"phone", PHONE}, {"password", QWERTY}, {"email", QWERTY}, {"uri", QWERTY}};
        for (String[] c : cases) {
            String shown = labels(Device.startKeyboard(c[0]));
            assertTrue(c[0] + ": " + shown, shown.startsWith(c[1]));
        }
        rememberedMode(2);
        assertTrue(labels(Device.startKeyboard("text")).startsWith(SYMBOLS));
    }

    @Test
    public void plainTextRemembersItsLastMode() throws Exception {
        Device d = Device.startKeyboard("text");
        // Done on QCode moves to QWERTY, which plain text remembers; the QCode chosen later on the
        // password field is not stored, so plain text comes back on QWERTY.
        d.key("done");
        restart(d, TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        d.key("mode"); // QCode on a password field: not remembered
        assertTrue(labels(d).startsWith(QCODE));
        restart(d, TEXT);
        assertTrue(labels(d).startsWith(QWERTY));
    }

    @Test
    public void qwertyTypesEndsWordsAndDeletes() throws Exception {
        rememberedMode(0);
        Device d = Device.startKeyboard("text");
        d.key("he");
        assertEquals("he", composing(d));
        d.key("space");
        d.key("it");
        // Enter commits the composing "it" and leaves no span, so delete takes off the "t" and the
        // 7 lands after the "i".
        d.key("enter");
        assertEquals("he it", d.field.getText().toString());
        assertEquals("", composing(d));
        d.key("delete");
        d.key("7");
        assertEquals("he i7", d.field.getText().toString());
    }

    @Test
    public void enterInAShortMessagePastesANewline() throws Exception {
        rememberedMode(0);
        Device d = Device.startKeyboard("text");
        // The clipboard holds "x" first; the asserts check that the newline lands after "he" and
        // that "x" is still on the clipboard afterwards.
        restart(d, TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("x");
        d.key("he");
        d.key("enter");
        assertEquals("he\n", d.field.getText().toString());
        assertEquals("x", clipboard.getText().toString());
    }

    @Test
    public void shiftCapitalisesOnceAndDoubleShiftLocks() throws Exception {
        Device d = Device.startKeyboard("password");
        // The shift icon level shows the state, 0 off, 1 once, 2 locked: two quick presses lock
        // for "ab", a third unlocks for "c", and one press capitalises only "d".
        Keyboard.Key shift = key(d, Keyboard.KEYCODE_SHIFT);
        d.key("shift");
        d.key("shift");
        assertEquals(2, shift.icon.getLevel());
        d.key("ab");
        assertEquals(2, shift.icon.getLevel());
        d.key("shift");
        assertEquals(0, shift.icon.getLevel());
        d.key("c");
        d.key("shift");
        assertEquals(1, shift.icon.getLevel());
        d.key("d");
        assertEquals(0, shift.icon.getLevel());
        Thread.sleep(1000); // the code reads the wall clock
        d.key("shift"); // a second shift too late to lock: shift once more
        assertEquals(1, shift.icon.getLevel());
        d.key("e");
        assertEquals("ABcDE", d.field.getText().toString());
    }

    @Test
    public void modeAndDoneKeysSwitchKeyboards() throws Exception {
        Device d = Device.startKeyboard("password");
        // The password field opens on QWERTY; mode cycles QWERTY, QCode, symbols, back to QWERTY,
        // while done cycles QWERTY, symbols, QCode, back to QWERTY.
        String[] mode = {QCODE, SYMBOLS, QWERTY}, done = {SYMBOLS, QCODE, QWERTY};
        for (int i = 0; i < 3; i++) {
            d.key("mode");
            assertTrue("mode " + i, labels(d).startsWith(mode[i]));
        }
        for (int i = 0; i < 3; i++) {
            d.key("done");
            assertTrue("done " + i, labels(d).startsWith(done[i]));
        }
        // from the symbols' second page the keys go where they go from the first
        d.key("done");
        // Shift turns to page 2 of symbols, and done from there still leads to QCode; mode from
        // page 2 still leads to QWERTY.
        d.key("shift");
        d.key("done");
        assertTrue(labels(d).startsWith(QCODE));
        d.key("mode");
        d.key("shift");
        d.key("mode");
        assertTrue(labels(d).startsWith(QWERTY));
    }

    @Test
    public void shiftTurnsTheSymbolsPage() throws Exception {
        Device d = Device.startKeyboard("number");
        d.key("shift");
        assertEquals("2/2", key(d, Keyboard.KEYCODE_SHIFT).label);
        assertTrue(view(d).isShifted());
        assertFalse(labels(d).startsWith(SYMBOLS));
        d.key("shift");
        assertEquals("1/2", key(d, Keyboard.KEYCODE_SHIFT).label);
        assertTrue(labels(d).startsWith(SYMBOLS));
    }

    @Test
    public void closeKeyHidesAndItsLongPressOpensOptions() throws Exception {
        Device d = Device.startKeyboard("password");
        // onLongPress is protected in KeyboardView, so it is called by reflection on the close
        // key; true means the press was handled, and idle lets the dialog show.
        Method longPress = KeyboardView.class.getDeclaredMethod("onLongPress", Keyboard.Key.class);
        longPress.setAccessible(true);
        assertEquals(true, longPress.invoke(view(d), key(d, Keyboard.KEYCODE_CANCEL)));
        d.idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        assertEquals("[設定, 選擇輸入法]", Arrays.toString(((ShadowAlertDialog) Shadow.extract(options)).getItems()));
        options.dismiss();
        d.key("ab");
        d.key("close");
        assertFalse(d.ims.isInputViewShown());
        assertEquals("ab", d.field.getText().toString());
    }

    @Test
    public void emailAndUrlRowsTextKeyAndSwipeLeft() throws Exception {
        Device d = Device.startKeyboard("email");
        // The email keyboard has '@' but no '/', and its key with code -100 types the text ".com";
        // the URL keyboard checked below has the opposite.
        assertTrue(key(d, '@') != null && key(d, '/') == null && ".com".equals(key(d, -100).text.toString()));
        d.key("ab");
        // The swipe goes straight to the listener; the final "a.com" shows that it removed the "b"
        // before the text key was pressed.
        view(d).getKeyboardActionListener().swipeLeft();
        d.press(-100);
        assertEquals("a.com", d.field.getText().toString());
        d = Device.startKeyboard("uri");
        assertTrue(key(d, '/') != null && key(d, '@') == null && ".com".equals(key(d, -100).text.toString()));
    }

    @Test
    public void candidateBarShowsWordsAndATapPicksOne() throws Exception {
        rememberedMode(0);
        Device d = Device.startKeyboard("text");
        d.key("th");
        // The first entry is the typed letters and the second is "the"; tap(2) picks that second
        // entry, adds a space and empties the bar.
        assertEquals(Arrays.asList("th", "the"), d.candidates().subList(0, 2));
        d.tap(2);
        assertEquals("the ", d.field.getText().toString());
        assertTrue(d.candidates().isEmpty());
    }

    /** Draws the keyboard view as the screen would; returns what the canvas got. */
    static ShadowCanvas draw(Device d) {
        LatinKeyboardView kv = view(d);
        // The width is fixed at 320 and the height left unspecified, so the view measures its own
        // height from the keyboard; the bitmap then matches the laid-out size.
        kv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        kv.layout(0, 0, kv.getMeasuredWidth(), kv.getMeasuredHeight());
        Canvas c = new Canvas(Bitmap.createBitmap(kv.getWidth(), kv.getHeight(), Bitmap.Config.ARGB_8888));
        kv.draw(c);
        return Shadow.extract(c);
    }

    @Test
    public void secondThemeInflatesItsLayoutAndBothDraw() throws Exception {
        rememberedMode(0);
        Device d = Device.startKeyboard("text");
        for (int theme = 0; theme < 2; theme++) {
            // Theme 0 draws on black and theme 1 on dark gray; each pass ends by storing theme "1"
            // and restarting, so the second pass checks the second theme.
            int background = app().getColor(theme == 0 ? android.R.color.black : android.R.color.darker_gray);
            assertEquals(background, ((ColorDrawable) view(d).getBackground()).getColor());
            assertEquals(36, draw(d).getTextHistoryCount()); // QWERTY: the symbol hints over its four rows
            d.key("mode");
            assertTrue(labels(d).startsWith(QCODE));
            draw(d);
            // Done from QCode returns to QWERTY, so the next pass starts on the keyboard the count
            // of 36 applies to.
            d.key("done");
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("q9_theme_select", "1").commit();
            restart(d, TEXT);
        }
    }

    @Test
    @Config(qualifiers = "port")
    public void portraitInputViewGetsThePortraitQCodeLayout() throws Exception {
        Device d = Device.startKeyboard("text");
        List<Integer> layouts = new ArrayList<>();
        Resources res = d.ims.getResources();
        // The service's base context is swapped through the private mBase field for a wrapper
        // whose Resources records each XML id requested, so the layout onStartInputView reads can
        // be seen.
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        base.set(d.ims, new ContextWrapper(d.ims.getBaseContext()) {
            final Resources seen = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public XmlResourceParser getXml(int id) {
                    layouts.add(id);
                    return super.getXml(id);
                }
            };

            @Override
            public Resources getResources() {
                return seen;
            }
        });
        d.ims.onStartInputView(d.editorInfo, false);
        assertTrue(layouts.toString(), layouts.contains(R.xml.qcode_n) && !layouts.contains(R.xml.qcode_l));
        assertTrue(labels(d).startsWith(QCODE));
    }
}
