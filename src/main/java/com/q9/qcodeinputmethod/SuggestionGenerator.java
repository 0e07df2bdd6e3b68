package com.q9.qcodeinputmethod;

import android.content.Context;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// English words for the QWERTY keyboard: the typed word, then known words that begin with it.
final class SuggestionGenerator {

    /**
     * The cap counts the typed word too, so at most five matches are added.
     */
    private static final int MAX_SUGGESTIONS = 6;

    // R.raw.words: common English words, lower case, most frequent first.
    private final ArrayList<String> words = new ArrayList<String>();
    private int predictionLevel;
    private KeyboardSwitcher userWords;
    private KeyboardSwitcher autoWords;
    private boolean hasCorrection;

    /**
     * The whole list is held in memory; a read failure reaches the caller as IOException.
     */
    SuggestionGenerator(Context context) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.words), "UTF-8"));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            words.add(line);
        }
        reader.close();
    }

    // The input method sets 2, full prediction: the word list and both dictionaries.
    public final void setPredictionLevel(int level) {
        predictionLevel = level;
    }

    public final void setUserWords(KeyboardSwitcher words) {
        userWords = words;
    }

    // KeyboardListener is the one InputListener; its words are a KeyboardSwitcher's.
    public final void setAutoWords(InputListener words) {
        // Any InputListener that is not a KeyboardSwitcher throws ClassCastException here.
        autoWords = (KeyboardSwitcher) words;
    }

    /**
     * setUserWords and setAutoWords must come first, or a non-empty word throws
     * NullPointerException. An empty word gives an empty list.
     */
    public final List<CharSequence> getSuggestions(View view, ShiftState composer) {
        ArrayList<CharSequence> list = new ArrayList<CharSequence>();
        String typed = composer.getTypedWord().toString();
        if (typed.length() > 0) {
            list.add(typed);
            addMatches(words, typed, composer, list);
            // The word list goes first, so frequent words take the slots before either dictionary.
            addMatches(userWords.words, typed, composer, list);
            addMatches(autoWords.words, typed, composer, list);
        }
        // True only when at least one match follows the typed word; an empty list also gives
        // false.
        hasCorrection = list.size() > 1;
        return list;
    }

    // Whether the last getSuggestions found a known word other than the typed one.
    public final boolean hasMinimalCorrection() {
        return hasCorrection;
    }

    public final boolean isValidWord(CharSequence word) {
        String s = word.toString();
        // The word list is checked in lower case; both dictionaries get the word as given.
        return words.contains(s.toLowerCase(Locale.ENGLISH)) || userWords.hasWord(s) || autoWords.hasWord(s);
    }

    // Adds the longer words of source that begin with typed (any case), with typed's capitals.
    private static void addMatches(List<String> source, String typed, ShiftState composer,
            List<CharSequence> list) {
        // The list is shared across all sources, so the cap ends every later source too.
        for (int i = 0; i < source.size() && list.size() < MAX_SUGGESTIONS; i++) {
            String word = source.get(i);
            // Only strictly longer words match, so the typed word never comes back from a source.
            if (word.length() > typed.length() && word.regionMatches(true, 0, typed, 0, typed.length())) {
                // All capitals go first: "THE" gives "THEY", "The" gives "They".
                if (composer.isAllUpperCase()) {
                    word = word.toUpperCase(Locale.ENGLISH);
                } else if (composer.isFirstCharCapitalized()) {
                    word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
                }
                // Skips a word two sources both hold once capitals are applied.
                if (!list.contains(word)) {
                    list.add(word);
                }
            }
        }
    }
}
