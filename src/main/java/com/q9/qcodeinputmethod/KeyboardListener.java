package com.q9.qcodeinputmethod;

import android.content.Context;

// The auto dictionary: a word list like the user words.
final class KeyboardListener extends KeyboardSwitcher implements InputListener {

    final QCodeInputMethod owner;

    KeyboardListener(Context context, QCodeInputMethod ime) {
        super(context);
        owner = ime;
    }

    public final boolean contains(CharSequence word) {
        return hasWord(word.toString());
    }
}
