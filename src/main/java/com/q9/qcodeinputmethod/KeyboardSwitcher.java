/*
 * Keeps user words in a list held in memory, without duplicates. addWord ignores the frequency and
 * any word already present, and hasWord matches by exact equality.
 */
package com.q9.qcodeinputmethod;

import android.content.Context;

import java.util.ArrayList;

// The user words (kept while the input method runs).
class KeyboardSwitcher {

    final ArrayList<String> words = new ArrayList<String>();

    KeyboardSwitcher(Context context) {
    }

    public boolean hasWord(String word) {
        return words.contains(word);
    }

    public void addWord(String word, int frequency) {
        if (!words.contains(word)) {
            words.add(word);
        }
    }
}
