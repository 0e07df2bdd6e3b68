package com.q9.qcodeinputmethod;

// The auto dictionary: words learned from what was written.
interface InputListener {

    boolean contains(CharSequence word);

    void addWord(String word, int frequency);
}
