/*
 * Keyboard key that loads its own key background drawable when the layout builds it from XML, so a
 * view can draw each key with its own background.
 */
package com.q9.qcodeinputmethod;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

/**
 * 按鍵：帶自己的底圖（LatinKeyboardView 在佈局 0 自己畫按鍵）
 */
public class KeyboardKey extends Keyboard.Key {
    private final Drawable keyBackground;

    KeyboardKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
        super(res, parent, x, y, parser);
        keyBackground = res.getDrawable(R.drawable.key);
    }

    public final Drawable getKeyBackground() {
        return keyBackground;
    }
}
