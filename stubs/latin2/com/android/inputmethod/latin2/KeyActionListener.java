// Stand-in for the listener of LatinIME's keyboard-view library (com.android.inputmethod.latin2),
// which no registry serves; written from its callers.
package com.android.inputmethod.latin2;

import android.inputmethodservice.KeyboardView;

public interface KeyActionListener extends KeyboardView.OnKeyboardActionListener {
    void handleKey(int primaryCode, int[] keyCodes, int x, int y);

    void onKeyboardCancel();
}
