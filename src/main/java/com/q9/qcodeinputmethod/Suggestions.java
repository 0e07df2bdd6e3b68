package com.q9.qcodeinputmethod;

import android.inputmethodservice.Keyboard;

import java.util.Vector;

import keyboardPrimary.DataSource;
import keyboardPrimary.WordCache;

// The QCode engine: the roots typed, the characters whose code begins with them, and the words learned.
// Each entry of the code table is a code (keys 33-96) followed by its characters; learned words come
// first among the candidates and are kept through the DataSource.
public class Suggestions {
    private final DataSource source;
    private final WordCache wordCache;
    private String[] table;
    private Vector learned;
    private final int[] keys = new int[4];
    private int length;
    private Vector candidates = new Vector();

    public Suggestions(DataSource source, WordCache wordCache, int flags) {
        this.source = source;
        this.wordCache = wordCache;
        table = WordCache.split(source.readMainDictionary());
        learned = source.loadDynamicWords();
        setFlags(flags);
    }

    // Adds an upper-case key or takes the last one off (KEYCODE_DELETE); says whether the input changed
    public boolean addKey(int key) {
        if (key == Keyboard.KEYCODE_DELETE) {
            if (length == 0) return false;
            keys[--length] = 0;
        } else {
            if (length == keys.length) return false;
            keys[length++] = key;
        }
        wordCache.clear();
        candidates = new Vector();
        if (length == 0) return true;
        String code = new String(keys, 0, length);
        Vector found = new Vector();
        for (int i = 0; i < table.length; i++) {
            if (!table[i].startsWith(code)) continue;
            for (int j = length; j < table[i].length(); j++) {
                // past the rest of the code: the characters
                String s = String.valueOf(table[i].charAt(j));
                if (table[i].charAt(j) > 96 && !found.contains(s)) found.addElement(s);
            }
        }
        for (int i = 0; i < learned.size(); i++) {
            if (found.contains(learned.elementAt(i))) candidates.addElement(learned.elementAt(i));
        }
        for (int i = 0; i < found.size(); i++) {
            if (!candidates.contains(found.elementAt(i))) candidates.addElement(found.elementAt(i));
        }
        return true;
    }

    public int[] getKeyCodes() {
        return keys;
    }

    public int getInputLength() {
        return length;
    }

    public Vector getCandidates() {
        return candidates;
    }

    // Picks the i-th association word when no key is typed, else the i-th candidate; learns it
    public void selectCandidate(int i) {
        Vector words = wordCache.getWords();
        String word = (String) (words != null && length == 0 ? words : candidates).elementAt(i);
        learned.removeElement(word);
        learned.insertElementAt(word, 0);
        save();
        wordCache.select(word.charAt(word.length() - 1));
        clear();
    }

    // The phrases become the candidates; says whether the i-th one exists
    public boolean selectPhrase(int i) {
        candidates = source.loadPhrases();
        return i < candidates.size();
    }

    private void save() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < learned.size(); i++) {
            if (i > 0) sb.append('\u0a0d');
            sb.append((String) learned.elementAt(i));
        }
        byte[] b = new byte[sb.length() * 2];
        for (int i = 0; i < sb.length(); i++) {
            b[i * 2] = (byte) sb.charAt(i);
            b[i * 2 + 1] = (byte) (sb.charAt(i) >> 8);
        }
        source.writeDynamicData(b);
    }

    public void resetInput() {
        for (int i = 0; i < keys.length; i++) keys[i] = 0;
        length = 0;
    }

    public void resetCandidates() {
        candidates = new Vector();
    }

    public void clear() {
        resetInput();
        resetCandidates();
    }

    // Reads the learned words again
    public void initialize() {
        learned = source.loadDynamicWords();
    }

    public void reset() {
        clear();
        wordCache.clear();
    }

    public void release() {
        table = null;
        learned = null;
    }

    // 0x1000: forget the learned words
    public void setFlags(int flags) {
        if ((flags & 0x1000) != 0) {
            learned.removeAllElements();
            save();
        }
    }
}
