// Stand-in for LatinIME's keyboard-view library (com.android.inputmethod.latin2), which no
// registry serves: own code written from its callers, the work done by the framework's KeyboardView.
package com.android.inputmethod.latin2;

import android.content.Context;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class LatinKeyboardBaseView extends KeyboardView {
    private KeyActionListener keyActionListener;

    private boolean keyboardDimmed;

    private boolean modeSwitchEnabled;

    public LatinKeyboardBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatinKeyboardBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean onLongPress(Key key) {
        return handleKey(key);
    }

    /** 長按按鍵：打開按鍵的彈出鍵盤 */
    protected boolean handleKey(Key key) {
        keyboardDimmed = super.onLongPress(key);
        return keyboardDimmed;
    }

    // KeyboardView redraws all keys whenever it opens or closes the popup keyboard
    @Override
    public void invalidateAllKeys() {
        keyboardDimmed = false;
        super.invalidateAllKeys();
    }

    protected CharSequence adjustLabelCase(CharSequence label) {
        return label;
    }

    public KeyActionListener getKeyboardActionListener() {
        return keyActionListener;
    }

    public void setKeyActionListener(KeyActionListener listener) {
        keyActionListener = listener;
        setOnKeyboardActionListener(listener);
    }

    public boolean isKeyboardDimmed() {
        return keyboardDimmed;
    }

    public void setModeSwitchEnabled(boolean enabled) {
        modeSwitchEnabled = enabled;
    }
}
