package com.q9.qcodeinputmethod;

import static com.q9.qcodeinputmethod.QCodeEngineTest.composing;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.q9.qcodeinputmethod.pref.Q9SettingPref;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;

// English word suggestions on the QWERTY keyboard of a plain text field.
@RunWith(RobolectricTestRunner.class)
public class EnglishWordsTest {

    static Device qwerty(String before) throws Exception {
        Device d = QCodeEngineTest.typing(before);
        // done moves the keyboard to QWERTY, where letters are composed.
        d.key("done");
        return d;
    }

    static String text(Device d) {
        return d.field.getText().toString();
    }

    // With the setting on (the default) letters are composed; the bar shows the typed word,
    // then known words that begin with it.
    @Test
    public void lettersAreComposedWithKnownWordsInTheBar() throws Exception {
        Device d = qwerty("");
        d.key("th");
        assertEquals("th", composing(d));
        // Six entries: the typed word, then the first five matches in word list order.
        assertEquals(asList("th", "the", "that", "this", "they", "there"), d.candidates());
    }

    // A tap writes that suggestion, with the typed word's capitals, and a space.
    @Test
    public void tapWritesTheSuggestionAndASpace() throws Exception {
        Device d = qwerty("");
        d.key("Th");
        assertEquals(asList("Th", "The", "That", "This", "They", "There"), d.candidates());
        // Picks the third entry, "That"; the word ends and the bar empties.
        d.key("c3");
        assertEquals("That ", text(d));
        assertEquals("", composing(d));
        assertEquals(asList(), d.candidates());
    }

    // Space writes the best suggestion: a known word for an unknown one, keeping a capital
    // first letter; a real word, an all-capitals word and a word nothing matches stay as typed.
    @Test
    public void spaceWritesTheBestSuggestion() throws Exception {
        Device d = qwerty("");
        // "th" and "Th" become "the" and "The"; "in" is a real word, "TH" is all capitals, and
        // "xq" matches nothing.
        for (String typed : new String[] {"th", "Th", "in", "TH", "xq"}) {
            d.key(typed);
            d.key("space");
        }
        assertEquals("the The in TH xq ", text(d));
        assertEquals("", composing(d));
    }

    // Delete shortens the composed word and its suggestions; with no word it deletes in the field.
    @Test
    public void deleteShortensTheComposedWord() throws Exception {
        Device d = qwerty("ab");
        d.key("hello");
        d.key("delete");
        assertEquals("hell", composing(d));
        // Only "hello" is longer with the prefix "hell".
        assertEquals(asList("hell", "hello"), d.candidates());
        // Four deletes empty the composed word; the next delete acts on the field.
        for (int i = 0; i < 4; i++) {
            d.key("delete");
        }
        assertEquals("ab", text(d));
        assertEquals("", composing(d));
        d.key("delete");
        assertEquals("a", text(d));
    }

    // Moving the cursor away from the composed word (onUpdateSelection) ends it.
    @Test
    public void movingTheCursorEndsTheWord() throws Exception {
        Device d = qwerty("");
        d.key("th");
        d.field.setSelection(0);
        // The cursor goes from 2 to 0 while the composed word spans 0 to 2.
        d.ims.onUpdateSelection(2, 2, 0, 0, 0, 2);
        d.idle();
        assertEquals("th", text(d));
        assertEquals("", composing(d));
        assertEquals(asList(), d.candidates());
        d.key("e");
        // The new letter goes in at the cursor and begins a new word.
        assertEquals("eth", text(d));
        assertEquals("e", composing(d));
    }

    // With the setting off, letters go to the field one by one and no bar shows.
    @Test
    public void settingOffWritesLettersAtOnce() throws Exception {
        Device s = new Device();
        s.activity = Robolectric.buildActivity(Q9SettingPref.class).setup().get();
        // Turns off the composing setting, which is on by default.
        s.settingsStep(s.activity.getString(R.string.p12));
        Device d = qwerty("");
        d.key("t");
        assertEquals("t", text(d));
        assertEquals("", composing(d));
        d.key("h");
        assertEquals("th", text(d));
        assertEquals(asList(), d.candidates());
    }

    static List<CharSequence> suggest(SuggestionGenerator g, String typed) {
        ShiftState word = new ShiftState();
        for (char c : typed.toCharArray()) {
            // Each letter is its own only key code.
            word.add(c, new int[] {c});
        }
        // No view is needed for the suggestions.
        return g.getSuggestions(null, word);
    }

    // Suggestions: the typed word first, then longer known words with its prefix (any case), in its capitals
    // (a single capital is a capital first letter); whether a correction was found; known words.
    @Test
    public void suggestionsFollowPrefixAndCapitals() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SuggestionGenerator g = new SuggestionGenerator(c);
        g.setUserWords(new KeyboardSwitcher(c));
        g.setAutoWords(new KeyboardListener(c, null));
        assertEquals(asList("The", "They", "There", "Their", "Them", "Then"), suggest(g, "The"));
        assertEquals(asList("THE", "THEY", "THERE", "THEIR", "THEM", "THEN"), suggest(g, "THE"));
        // A single capital counts as a capital first letter, so "The", not "THE".
        assertEquals(asList("T", "The", "To", "That", "This", "They"), suggest(g, "T"));
        assertTrue(g.hasMinimalCorrection());
        assertEquals(asList("xq"), suggest(g, "xq"));
        // "xq" matches nothing, so the list holds only the typed word.
        assertFalse(g.hasMinimalCorrection());
        assertTrue(g.isValidWord("The"));
        // "Th" is in none of the lists.
        assertFalse(g.isValidWord("Th"));
    }
}
